/*
 * Lets a placement build the inline container for one of its requests.
 */
package com.calsavex.ads.placements;

import android.content.Context;

import com.calsavex.ads.containers.InlineContainer;

public interface InlinePlacementInterface {
    InlineContainer getContainer(Context context, String adRequestId);
}
