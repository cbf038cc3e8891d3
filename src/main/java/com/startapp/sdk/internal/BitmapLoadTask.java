/*
 * Runnable that loads a bitmap for a BitmapRequest, either locally through the request's owner or
 * from a remote source, then hands the result to a BitmapDeliveryTask posted on the main looper.
 */
package com.startapp.sdk.internal;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class BitmapLoadTask implements Runnable {
    public final BitmapRequest request;

    public BitmapLoadTask(BitmapRequest bitmapRequest) {
        this.request = bitmapRequest;
    }

    // Loads the bitmap off the main thread and delivers it on the main thread.
    @Override
    public final void run() {
        Bitmap bitmap;
        BitmapRequest bitmapRequest = this.request;
        if (bitmapRequest.isLocal) {
            bitmap = BitmapLoader.loadLocal(bitmapRequest.owner, bitmapRequest.source);
        } else {
            bitmap = BitmapLoader.loadRemote(bitmapRequest.source);
        }
        // A new Handler bound to the main looper is made on each run to post the delivery.
        new Handler(Looper.getMainLooper()).post(new BitmapDeliveryTask(this, bitmap));
    }
}
