/*
 * Callback receiving a loaded bitmap together with an int value.
 */
package com.startapp.sdk.internal;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap, int i);
}
