/*
 * Wraps an ad listener so that each load result is first recorded on the ad's event tracer. It
 * traces the callback outcome, finishes the adLoad trace, and only then notifies the wrapped
 * listener through AdListenerNotifier.
 */
package com.startapp.sdk.adsbase;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.internal.AdListenerNotifier;
import com.startapp.sdk.internal.EventTracer;
import com.startapp.sdk.internal.NetworkEventTypes;

public final class AdEventTrackingListener implements AdEventListener {
    public final AdEventListener listener;
    public final StartAppAd ad;

    public AdEventTrackingListener(StartAppAd ad, AdEventListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad) {
        ((EventTracer) this.ad.eventTracer.get()).trace(this.ad, NetworkEventTypes.callbackFailed);
        ((EventTracer) this.ad.eventTracer.get()).finish(this.ad, NetworkEventTypes.adLoad);
        // Notifies with this.ad, the StartAppAd held here, not the ad passed into the callback;
        // onReceiveAd does the same.
        AdListenerNotifier.notifyFailed(this.ad.context, listener, this.ad, false);
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        ((EventTracer) this.ad.eventTracer.get()).trace(this.ad, NetworkEventTypes.callbackSuccess);
        ((EventTracer) this.ad.eventTracer.get()).finish(this.ad, NetworkEventTypes.adLoad);
        AdListenerNotifier.notifyReceived(this.ad.context, this.listener, this.ad, false);
    }
}
