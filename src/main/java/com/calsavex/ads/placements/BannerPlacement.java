/*
 * Banner placement that adds only two things to the base class: an ORTB loader and two ways of
 * building a BannerContainer for a request.
 */
package com.calsavex.ads.placements;

import android.content.Context;
import android.view.View;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.BannerContainer;

public class BannerPlacement extends Placement implements InlinePlacementInterface {

    public BannerPlacement(String id, String name) {
        super(id, name);
        super.type = AdUnitType.BANNER;
    }

    /**
     * @deprecated use {@link #getContainer(Context, String)} instead
     */
    @Deprecated
    public View getBanner(Context context, String adRequestId) {
        // Builds the same container that getContainer returns, then hands back only its contained
        // view and drops the container object.
        BannerContainer container = new BannerContainer(context, this, adRequestId);
        return container.getContainedView();
    }

    /**
     * Thin wrapper over the base ORTB flow, which reports the loaded ad or a DIOError to the
     * listener.
     */
    public void loadBannerFromORTB(String requestBody, OnORTBLoadListener listener) {
        newORTBRequest(requestBody, listener);
    }

    @Override
    public BannerContainer getContainer(Context context, String adRequestId) {
        return new BannerContainer(context, this, adRequestId);
    }
}
