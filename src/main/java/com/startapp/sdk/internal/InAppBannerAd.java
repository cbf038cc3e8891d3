/*
 * Builds the request for an in-app banner ad. It fills the base request fields, then adds the
 * current banner options, the position given to the constructor and the ad tag, and finally
 * completes the request from the context. The loaded callback is left empty for this class.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.ads.banner.BannerMetaData;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.model.AdRequest;

public final class InAppBannerAd extends AdRequestService {

    public final int position;

    public InAppBannerAd(Context context, BannerAdData request, AdPreferences adPreferences, AdEventListener adEventListener, LazyValue httpClient, LazyValue networkApiExecutor, LazyValue eventTracer, LazyValue webViewCacheLoader, int position) {
        // The placement is always INAPP_BANNER, whatever data is passed in.
        super(context, request, adPreferences, adEventListener, AdPreferences.Placement.INAPP_BANNER, httpClient, networkApiExecutor, eventTracer, webViewCacheLoader);
        this.position = position;
    }

    @Override
    public final AdRequest buildAd() {
        // The ad held by the base class is cast to BannerAdData to read its ad tag.
        BannerAdData adData = (BannerAdData) this.ad;
        BannerAdRequest request = new BannerAdRequest();

        // ad info
        fillRequest(request);

        // ad data
        request.bannerOptions = BannerMetaData.getInstance().getConfig().getBannerOptions();
        request.position = position;
        request.adTag = adData.adTag;

        // finish
        request.fillFromContext(context);
        return request;
    }

    // Intentionally does nothing for banner ads.
    @Override
    public final void onAdLoaded(Ad ad) {
    }
}
