/*
 * On a failed load, asks RetryPolicy whether to try again, given the preferences' ad tag and
 * whether the ad is in REWARDED_VIDEO mode. A retry goes through StartAppAd.access$14700 with the
 * same tracking listener; otherwise the failure is forwarded. Successful loads pass straight
 * through to the tracking listener.
 */
package com.startapp.sdk.adsbase;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.internal.RetryPolicy;

public final class RewardedVideoFallbackListener implements AdEventListener {
    public final StartAppAd ad;
    public final AdEventTrackingListener listener;
    public final AdPreferences preferences;

    public RewardedVideoFallbackListener(StartAppAd ad, AdEventTrackingListener listener, AdPreferences preferences) {
        this.ad = ad;
        this.listener = listener;
        this.preferences = preferences;
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad) {
        String tag = preferences.getAdTag();
        if (RetryPolicy.shouldRetry(
                true,
                tag,
                false,
                this.ad.adMode == StartAppAd.AdMode.REWARDED_VIDEO)) {
            StartAppAd.access$14700(this.ad, listener);
        } else {
            listener.onFailedToReceiveAd(ad);
        }
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        listener.onReceiveAd(ad);
    }
}
