/*
 * Turns an ad load result into a BannerRequest callback. A received ad yields a
 * StandardBannerCreator built from this listener, which reads its format, preferences and error
 * source. A failure yields a null result with the error source's message.
 */
package com.startapp.sdk.ads.banner;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.internal.AdErrorSource;

public final class StandardBannerLoadListener implements AdEventListener {

    public final BannerRequest.Callback callback;

    public final BannerFormat format;

    public final AdPreferences preferences;

    public final AdErrorSource errorSource;

    public StandardBannerLoadListener(BannerRequest.Callback callback, BannerFormat bannerFormat, AdPreferences adPreferences, AdErrorSource adErrorSource) {
        this.callback = callback;
        this.format = bannerFormat;
        this.preferences = adPreferences;
        this.errorSource = adErrorSource;
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad) {
        // String.valueOf turns a null message into the text "null" rather than passing null
        // through.
        this.callback.onFinished(null, String.valueOf(errorSource.getErrorMessage()));
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        this.callback.onFinished(new StandardBannerCreator(this), null);
    }
}
