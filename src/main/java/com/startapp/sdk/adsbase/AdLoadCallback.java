/*
 * Resumes an ad load once remote metadata is available, replaying the ad, preferences, handler and
 * tag captured at request time into ad.loadAds. Both callbacks trace their own event and then
 * start the same load, so loading goes ahead whether metadata had to be requested or was already
 * ready. The reason and flag arguments are ignored.
 */
package com.startapp.sdk.adsbase;

import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.remoteconfig.MetaDataRequest$RequestReason;
import com.startapp.sdk.internal.EventTracer;
import com.startapp.sdk.internal.MetaDataListener;
import com.startapp.sdk.internal.NetworkEventTypes;

public final class AdLoadCallback implements MetaDataListener {

    public final Ad ad;
    public final AdPreferences preferences;
    public final AdLoadHandler listener;
    public final String tag;

    public AdLoadCallback(Ad ad, AdPreferences preferences, AdLoadHandler listener, String tag) {
        this.ad = ad;
        this.preferences = preferences;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final void onMetaDataRequested(MetaDataRequest$RequestReason reason, boolean flag) {
        ((EventTracer) ad.eventTracer.get()).trace(this, NetworkEventTypes.metaDataRequested);
        ad.loadAds(preferences, listener, tag);
    }

    @Override
    public final void onMetaDataReady() {
        ((EventTracer) ad.eventTracer.get()).trace(this, NetworkEventTypes.metaDataReady);
        ad.loadAds(preferences, listener, tag);
    }
}
