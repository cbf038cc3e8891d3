/*
 * Relays events from a loaded banner view back to the banner request pipeline. onViewReady and
 * onFailed report the outcome through the request callback and send an info request marked as
 * success or failure. onClick and onImpression forward to the optional listener and fire the
 * tracking URLs from the metadata. Every tracking payload carries the same trackingId and
 * sessionId created in the constructor, which ties click, impression and info request to one ad
 * instance. view and listener are the only mutable fields, and nothing here assigns them.
 */
package com.startapp.sdk.ads.banner;

import android.graphics.Point;
import android.view.View;

import com.startapp.sdk.ads.external.ExternalAdTracking;
import com.startapp.sdk.ads.external.config.AdUnitConfig;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.internal.AdEventCallbacks;
import com.startapp.sdk.internal.BannerViewHolder;
import com.startapp.sdk.internal.ClickTracker;
import com.startapp.sdk.internal.IdGenerator;
import com.startapp.sdk.internal.ImpressionTracker;

import java.util.Collections;
import java.util.UUID;

public final class BannerInteractionHandler implements AdEventCallbacks {

    public final BannerRequest request;

    public final BannerRequest.Callback callback;

    public final AdPreferences preferences;

    public final Point viewPoint;

    public final AdUnitConfig adUnitConfig;

    public final int adPosition;

    public final String trackingId;

    public final MetaData metaData;

    public final String sessionId;

    public View view;

    public BannerListener listener;

    public BannerInteractionHandler(BannerRequest bannerRequest, BannerRequest.Callback callback, AdPreferences adPreferences, Point viewPoint, AdUnitConfig adUnitConfig, int placementIndex, MetaData metaData) {
        this.request = bannerRequest;
        this.callback = callback;
        this.preferences = adPreferences;
        this.viewPoint = viewPoint;
        this.adUnitConfig = adUnitConfig;
        this.adPosition = placementIndex;
        this.metaData = metaData;
        // A fresh random UUID for each handler, so each loaded banner gets its own tracking id.
        this.trackingId = UUID.randomUUID().toString();
        this.sessionId = IdGenerator.generate();
    }

    @Override
    public final void onClick() {
        // Reading the field once into a local means the null check and the call see the same
        // listener even if the field changes in between.
        BannerListener listener = this.listener;
        if (listener != null) {
            listener.onClick(this.view);
        }
        // The payload is built with the same fields as in onImpression; only the tracking URL and
        // the tracker differ.
        ClickTracker.track(this.request.context, this.metaData.getClickTrackingUrl(), new ExternalAdTracking(this.trackingId, this.request.adPreferences.getAdTag(), this.adUnitConfig.getSioPrice(), this.adUnitConfig.getBp(), AdPreferences.Placement.INAPP_BANNER, this.sessionId, null, "DISABLED", this.viewPoint, "BANNER"));
    }

    @Override
    public final void onClosed() {
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onFailed(String errorReason) {
        // The caller gets the null result and the reason before the failure info request is sent.
        this.callback.onFinished(null, errorReason);
        this.request.sendInfoAdRequest(false, this.trackingId, this.sessionId, this.preferences, this.viewPoint, this.adUnitConfig, this.adPosition);
    }

    @Override
    public final void onImpression() {
        BannerListener bannerListener = this.listener;
        if (bannerListener != null) {
            bannerListener.onImpression(this.view);
        }
        // The single impression URL is wrapped in a one-element list, since the tracker is given a
        // list.
        ImpressionTracker.track(this.request.context, Collections.singletonList(this.metaData.getImpressionTrackingUrl()), new ExternalAdTracking(this.trackingId, this.request.adPreferences.getAdTag(), this.adUnitConfig.getSioPrice(), this.adUnitConfig.getBp(), AdPreferences.Placement.INAPP_BANNER, this.sessionId, null, "DISABLED", this.viewPoint, "BANNER"));
    }

    @Override
    public final void onViewReady(View view) {
        // A null view is reported as the failure "No view returned", without sending an info
        // request.
        if (view == null) {
            this.callback.onFinished(null, "No view returned");
        } else {
            // On success the caller receives this handler and the view together in a
            // BannerViewHolder.
            this.callback.onFinished(new BannerViewHolder(this, view), null);
            this.request.sendInfoAdRequest(true, this.trackingId, this.sessionId, this.preferences, this.viewPoint, this.adUnitConfig, this.adPosition);
        }
    }
}
