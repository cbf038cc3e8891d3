/*
 * Represents an in-app offer wall ad whose loading goes through a service. createService returns
 * an OfferWallAdService that is given this ad, the preferences, the listener and the shared
 * dependencies.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public final class InAppOfferWallAd extends ServiceBasedAd {

    /**
     * @param context - The {@link Context} to use.
     */
    public InAppOfferWallAd(Context context, LazyValue httpClient, LazyValue networkApiExecutor, LazyValue eventTracer, LazyValue webViewCacheLoader, LazyValue imageLoader, LazyValue threadProvider, LazyValue dbHandler, LazyValue serviceRegistry, LazyValue appState) {
        // The placement is always INAPP_OFFER_WALL.
        super(context, AdPreferences.Placement.INAPP_OFFER_WALL, httpClient, networkApiExecutor, eventTracer, webViewCacheLoader, imageLoader, threadProvider, dbHandler, serviceRegistry, appState);
    }

    @Override
    public final AdService createService(AdPreferences adPreferences, AdEventListener adEventListener, String adTag) {
        // adTag is not passed on. motionProcessor comes from the base class, since this
        // constructor takes none.
        return new OfferWallAdService(context, this, adPreferences, adEventListener, httpClient, networkApiExecutor, eventTracer, motionProcessor, webViewCacheLoader);
    }
}
