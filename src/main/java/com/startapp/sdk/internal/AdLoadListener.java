/*
 * Connects one ad load to an AdLoadController. A failure clears the controller's current ad and
 * hands control back to it with this load's retry flag, while a success is forwarded to the
 * wrapped listener.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public final class AdLoadListener implements AdEventListener {

    public final AdLoadController controller;

    public final WrappedAdListener listener;

    public final boolean retry;

    public AdLoadListener(AdLoadController controller, WrappedAdListener listener, boolean retry) {
        this.controller = controller;
        this.listener = listener;
        this.retry = retry;
    }

    @Override // com.startapp.sdk.adsbase.adlisteners.AdEventListener
    public final void onFailedToReceiveAd(Ad ad) {
        // Clearing the current ad first means handleLoadedAd sees no ad in progress; it receives
        // null and the retry flag fixed at construction.
        this.controller.currentAd = null;
        this.controller.handleLoadedAd(null, this.retry);
    }

    @Override // com.startapp.sdk.adsbase.adlisteners.AdEventListener
    public final void onReceiveAd(Ad ad) {
        // The received ad goes straight to the wrapped listener with the flag set to true.
        AdListenerNotifier.notifyAdReceived(this.controller.appContext, this.listener, ad, true);
    }
}
