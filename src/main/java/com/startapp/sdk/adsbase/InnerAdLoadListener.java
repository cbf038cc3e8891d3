/*
 * Sits in front of an AdEventTrackingListener. On failure it loads an inner ad with the same
 * tracking listener if MetaData's ExternalConfig allows it, or else passes the failure on. Success
 * goes straight to the tracking listener.
 */
package com.startapp.sdk.adsbase;

import com.startapp.sdk.ads.external.config.ExternalConfig;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.remoteconfig.MetaData;

public final class InnerAdLoadListener implements AdEventListener {
    public final StartAppAd ad;
    public final AdEventTrackingListener fallbackListener;

    public InnerAdLoadListener(StartAppAd ad, AdEventTrackingListener fallbackListener) {
        this.ad = ad;
        this.fallbackListener = fallbackListener;
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad) {
        ExternalConfig config = MetaData.getInstance().getExternalConfig();
        if (config != null && config.getLoadInnerAdIfNoExternal()) {
            StartAppAd.loadInnerAd(this.ad, fallbackListener);
        } else {
            // Reports this.ad, the StartAppAd held here, rather than the ad argument.
            fallbackListener.onFailedToReceiveAd(this.ad);
        }
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        fallbackListener.onReceiveAd(ad);
    }
}
