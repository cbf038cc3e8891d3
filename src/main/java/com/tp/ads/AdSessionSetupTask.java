/*
 * Builds an open-measurement ad session for the native ad held in InnerNativeMgr and stores the
 * session and its event objects back on that manager. It scans the event trackers for event 555
 * with method 2 and a non-empty URL, and uses that URL with its ext parameters and vendor key as
 * the verification source. The ad counts as video when a VAST config exists, which selects the
 * creative type and adds media events wired into the media view. The session is then started and a
 * loaded event fired; any failure is only logged.
 */
package com.tp.ads;

import android.text.TextUtils;
import android.util.Log;

import com.iab.omid.library.tradplus.adsession.AdEvents;
import com.iab.omid.library.tradplus.adsession.AdSession;
import com.iab.omid.library.tradplus.adsession.CreativeType;
import com.iab.omid.library.tradplus.adsession.media.MediaEvents;
import com.iab.omid.library.tradplus.adsession.media.Position;
import com.iab.omid.library.tradplus.adsession.media.VastProperties;
import com.tp.ads.adx.utils.AdSessionUtil;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.InnerNativeMgr;
import com.tp.adx.sdk.bean.TPNativeInfo;
import com.tp.adx.sdk.common.GlobalInner;

import java.net.URL;
import java.util.ArrayList;

public final class AdSessionSetupTask implements Runnable {
    public final InnerNativeMgr nativeMgr;

    @Override
    public final void run() {
        try {
            final ArrayList<TPNativeInfo.EventTracker> eventTrackers = nativeMgr.nativeInfo.getEventTrackers();
            URL verifyUrl = null;
            String params = null;
            String vendorKey = null;
            if (eventTrackers != null) {
                // The URL comes from the last matching tracker, while params and vendorKey keep
                // the values of the last match that had an ext.
                for (TPNativeInfo.EventTracker tracker : nativeMgr.nativeInfo.getEventTrackers()) {
                    if (tracker.getEvent() == 555 && tracker.getMethod() == 2 && !TextUtils.isEmpty(tracker.getUrl())) {
                        // A malformed URL throws here, and the outer catch abandons the whole
                        // setup.
                        verifyUrl = new URL(tracker.getUrl());
                        TPNativeInfo.EventTracker.Ext ext = tracker.getExt();
                        if (ext != null) {
                            params = ext.getVerification_parameters();
                            vendorKey = ext.getVendorkey();
                        }
                    }
                }
            }
            boolean isVideo = nativeMgr.adResponse.getVastVideoConfig() != null;

            // A null session leaves everything below unset, so no events are created or fired.
            nativeMgr.adSession = AdSessionUtil.getNativeAdSession(GlobalInner.getInstance().getContext(), verifyUrl, params, vendorKey, null, isVideo? CreativeType.VIDEO:CreativeType.NATIVE_DISPLAY);
            AdSession adSession = nativeMgr.adSession;
            if (adSession != null) {
                nativeMgr.adEvents = AdEvents.createAdEvents(adSession);
                // Media events are created and handed to the media view before the session is
                // started.
                if (isVideo) {
                    nativeMgr.mediaEvents = MediaEvents.createMediaEvents(nativeMgr.adSession);
                    TPInnerMediaView mediaView = nativeMgr.mediaView;
                    if (mediaView != null) {
                        mediaView.setMediaEvent(nativeMgr.adSession, nativeMgr.mediaEvents);
                    }
                }
                nativeMgr.adSession.start();
                AdEvents adEvent = nativeMgr.adEvents;
                if (adEvent != null) {
                    if (isVideo) {
                        // Video reports loaded with properties for autoplaying, non-skippable,
                        // standalone media; display ads use the plain loaded call.
                        VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
                        nativeMgr.adEvents.loaded(vastProperties);
                    } else {
                        adEvent.loaded();
                    }
                }
            }
        } catch (Throwable e) {
            // Fields assigned before the failure stay set on the manager.
            Log.d("InnerSDK", "setupAdSession failed", e);
        }
    }

    public AdSessionSetupTask(final InnerNativeMgr nativeMgr) {
        this.nativeMgr = nativeMgr;
    }
}
