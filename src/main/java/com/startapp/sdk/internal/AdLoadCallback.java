/*
 * Reports the outcome of rendering an HTML ad back to the loader that requested it. Each outcome
 * first records a render-success or render-failure event for the tracked loader through the
 * loader's event tracker. It then clears the loader's listener before notifying it, so a second
 * callback finds no listener.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.adsbase.BaseAdLoader;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public final class AdLoadCallback implements LoadCallback {

    public final HtmlAdLoader loader;

    public final HtmlAdLoader trackedLoader;

    public AdLoadCallback(HtmlAdLoader loader, HtmlAdLoader trackedLoader) {
        this.loader = loader;
        this.trackedLoader = trackedLoader;
    }

    @Override // com.startapp.sdk.internal.LoadCallback
    public final void onSuccess() {
        ((DefaultEventTracker) this.loader.eventTrackerProvider.get()).track(this.trackedLoader, AdEvents.RENDER_SUCCESS);
        // The listener is read and then set to null before notifying, so the notification reaches
        // it at most once even if another outcome arrives later.
        BaseAdLoader baseLoader = this.loader;
        Context context = baseLoader.appContext;
        AdEventListener listener = baseLoader.adListener;
        baseLoader.adListener = null;
        AdListenerNotifier.notifyAdReceived(context, listener, baseLoader.ad, false);
    }

    @Override // com.startapp.sdk.internal.LoadCallback
    public final void onFailure(String message) {
        ((DefaultEventTracker) this.loader.eventTrackerProvider.get()).track(this.trackedLoader, AdEvents.RENDER_FAILURE);
        // The message is stored on the ad before notifying, so the listener can read the failure
        // reason from the ad it receives.
        this.loader.ad.setErrorMessage(message);
        BaseAdLoader baseLoader = this.loader;
        Context context = baseLoader.appContext;
        AdEventListener listener = baseLoader.adListener;
        baseLoader.adListener = null;
        AdListenerNotifier.notifyAdFailed(context, listener, baseLoader.ad, false);
    }
}
