/*
 * Receives the outcome of an asynchronous bitmap load: the bitmap or an error.
 */
package com.startapp.android.bubblebar.bitmaps;

import android.graphics.Bitmap;

public interface BitmapCacheCallbacks {

    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailedToLoad(String errorMessage);
}
