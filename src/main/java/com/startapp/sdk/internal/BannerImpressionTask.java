/*
 * Runnable that forwards a banner impression to a BannerListener on whatever thread runs it,
 * logging the call at debug level first. If the listener throws, the same message is logged as a
 * warning and the error goes to IoUtils.reportListenerError instead of propagating.
 */
package com.startapp.sdk.internal;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.startapp.sdk.ads.banner.BannerListener;

public final class BannerImpressionTask implements Runnable {
    public final BannerListener listener;
    public final View view;

    /**
     * The context parameter is not stored.
     */
    public BannerImpressionTask(Context context, BannerListener bannerListener, View view) {
        this.listener = bannerListener;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            String message = "Calling method onImpression() of " + this.listener + " with parameter " + this.view;
            Log.println(Log.DEBUG, "StartAppSDK", message);
            this.listener.onImpression(this.view);
        } catch (Throwable th) {
            String message = "Calling method onImpression() of " + this.listener + " with parameter " + this.view;
            Log.println(Log.WARN, "StartAppSDK", message);
            IoUtils.reportListenerError(this.listener, th);
        }
    }
}
