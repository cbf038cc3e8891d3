/*
 * Wraps the Open Measurement SDK in one lazily created shared instance. init activates the SDK,
 * and only after a successful activation does it fill partner and scriptContent, so the session
 * and injection methods rely on init having run first. createHtmlAdSession and
 * createVideoAdSession return null while the SDK is inactive; otherwise they build a context from
 * partner (and, for video, scriptContent plus verification resources), register the ad view, and
 * mark the listed views as friendly obstructions. The HTML session is started inside its factory,
 * while the video session is returned unstarted. Callers then report impressions through
 * impressionOccured and playback progress through callVideoEvent.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.models.VerificationScriptData;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.tools.Utils;
import com.iab.omid.library.displayio.Omid;
import com.iab.omid.library.displayio.ScriptInjector;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;
import com.iab.omid.library.displayio.adsession.AdSessionConfiguration;
import com.iab.omid.library.displayio.adsession.AdSessionContext;
import com.iab.omid.library.displayio.adsession.CreativeType;
import com.iab.omid.library.displayio.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.displayio.adsession.ImpressionType;
import com.iab.omid.library.displayio.adsession.Owner;
import com.iab.omid.library.displayio.adsession.Partner;
import com.iab.omid.library.displayio.adsession.VerificationScriptResource;
import com.iab.omid.library.displayio.adsession.media.MediaEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class OmController {
    /**
     * Single shared instance, assigned on the first getInstance call and reused afterwards.
     */
    private static OmController instance = null;
    /**
     * Null until init activates the SDK; both kinds of session context are built with it.
     */
    public Partner partner;
    /**
     * Measurement script text read in init; it feeds native video contexts and HTML injection, and
     * stays null if init never completed activation.
     */
    private String scriptContent;

    private Partner createPartner() {
        return Partner.createPartner("Displayio", "5.1.2");
    }

    /**
     * Reads the script from the classpath resource as UTF-8 text through
     * Utils.getStringFromStream.
     */
    private String loadOmScript() {
        return Utils.getStringFromStream(getClass().getResourceAsStream("/scripts/omsdk-v1.js"), Charset.forName("UTF-8"));
    }

    public static OmController getInstance() {
        if (instance == null) {
            instance = new OmController();
        }

        return instance;
    }

    /**
     * Maps a string event name onto the matching MediaEvents call; a name not in the switch does
     * nothing. An IllegalStateException from the SDK is logged here rather than thrown to the
     * caller.
     */
    public void callVideoEvent(MediaEvents videoEvents, String eventType, VideoPlayer videoPlayer) {
        try {
            switch (eventType) {
                case "firstQuartile":
                    Log.i("DIO_SDK", "OM triggering video event 'firstQuartile'");
                    videoEvents.firstQuartile();
                    break;
                case "midpoint":
                    Log.i("DIO_SDK", "OM triggering video event 'midpoint'");
                    videoEvents.midpoint();
                    break;
                case "thirdQuartile":
                    Log.i("DIO_SDK", "OM triggering video event 'thirdQuartile'");
                    videoEvents.thirdQuartile();
                    break;
                case "skip":
                    Log.i("DIO_SDK", "OM triggering video event 'skip'");
                    videoEvents.skipped();
                    break;
                case "pause":
                    Log.i("DIO_SDK", "OM triggering video event 'pause'");
                    videoEvents.pause();
                    break;
                case "resume":
                    Log.i("DIO_SDK", "OM triggering video event 'resume'");
                    videoEvents.resume();
                    break;
                case "start":
                    Log.i("DIO_SDK", "OM triggering video event 'start' with volume " + videoPlayer.getVolumeLevel());
                    // A rejected duration or volume in start is reported to Controller as a
                    // warning, and the start event is then skipped.
                    try {
                        videoEvents.start((float) videoPlayer.getDuration(), videoPlayer.getVolumeLevel());
                    } catch (IllegalArgumentException e) {
                        Controller.getInstance().logError(e.getMessage(), Log.getStackTraceString(e), ErrorLevel.ErrorLevelWarning);
                        e.printStackTrace();
                    }
                    break;
                case "complete":
                    Log.i("DIO_SDK", "OM triggering video event 'complete'");
                    videoEvents.complete();
                    break;
                // Mute and unmute both send the player's current volume, so the player must
                // already hold the new level when this is called.
                case "mute":
                case "unmute":
                    Log.i("DIO_SDK", "OM triggering video event 'volume change' with value " + videoPlayer.getVolumeLevel());
                    videoEvents.volumeChange(videoPlayer.getVolumeLevel());
                    break;
            }
        } catch (IllegalStateException e) {
            Log.e("DIO_SDK", e.getLocalizedMessage());
        }
    }


    /**
     * Configures an HTML display creative with viewable impressions, with both impression and
     * media events owned natively and verification scripts isolated.
     */
    public AdSession createHtmlAdSession(WebView webView, View[] obstructions) {
        AdSession session;
        if (!Omid.isActive()) {
            Log.i("DIO_SDK", "Open Measurement SDK is not activated");
            return null;
        }

        AdSessionContext context = createHtmlAdSessionContext(webView);

        AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                Owner.NATIVE,
                true
        );

        session = AdSession.createAdSession(config, context);
        // The web view is registered before obstructions are added and before the session starts.
        session.registerAdView(webView);

        // A null array or null entries are skipped, and an obstruction the SDK rejects is printed
        // and passed over, so the remaining ones are still added.
        if (obstructions != null) {
            for (View view: obstructions) {
                if (view != null) {
                    try {
                        session.addFriendlyObstruction(view, FriendlyObstructionPurpose.NOT_VISIBLE, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Unlike the video factory, this session is started before it is returned.
        session.start();
        Log.i("DIO_SDK", "OM session start");

        return session;
    }

    /**
     * Builds one verification resource per list entry; an entry with a malformed URL or rejected
     * arguments is printed and dropped while the rest are kept.
     */
    public AdSession createVideoAdSession(View videoView, ArrayList<VerificationScriptData> verificationScriptList, View[] obstructions) {
        boolean isOmActive = Omid.isActive();

        if (!isOmActive) {
            Log.i("DIO_SDK", "Open Measurement SDK is not activated");
            return null;
        }

        AdSession session = null;

        List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();

        for (int i = 0; i < verificationScriptList.size(); i++) {
            try {
                String vendorKey = verificationScriptList.get(i).getVendorKey();
                URL verificationUrl = new URL(verificationScriptList.get(i).getUrl());
                String verificationParams = verificationScriptList.get(i).getParams();
                VerificationScriptResource resource;
                // Only a non-empty params string uses the vendor key; for example, params "" or
                // null produces a URL-only resource, and the vendor key is then ignored.
                if (verificationParams != null && !verificationParams.isEmpty()) {
                    resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, verificationUrl, verificationParams);
                } else {
                    resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(verificationUrl);
                }
                verificationScriptResources.add(resource);
                Log.i("DIO_SDK", "OM adding verification resource - vendor:" + vendorKey + " url:" + verificationUrl + " params" + verificationParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // An IllegalArgumentException anywhere below is printed, and whatever session was assigned
        // so far, possibly null, is returned.
        try {
            AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    true
            );


            // Native context with an empty content URL and no custom reference data; the script
            // text must already be loaded by init.
            AdSessionContext context = AdSessionContext.createNativeAdSessionContext(
                    partner,
                    scriptContent,
                    verificationScriptResources,
                    "",
                    null);

            session = AdSession.createAdSession(config, context);

            session.registerAdView(videoView);

            Log.i("DIO_SDK", "OM creating video ad session");

            if (obstructions != null) {
                for (View view : obstructions) {
                    if (view != null) {
                        try {
                            session.addFriendlyObstruction(view, FriendlyObstructionPurpose.NOT_VISIBLE, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Returned without start being called, so starting the session is left to the caller.
        return  session;
    }

    /**
     * Does nothing for a null session. When no AdEvents is passed, one is created for this call
     * only and not handed back, so later calls create another. Any exception is printed instead of
     * thrown.
     */
    public void impressionOccured(AdSession session, AdEvents adEvents) {
        if (session != null) {
            try {
                if (adEvents == null) {
                    adEvents = AdEvents.createAdEvents(session);
                }

                adEvents.impressionOccurred();
                Log.i("DIO_SDK", "OM impression event");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private OmController() {
    }

    /**
     * Activates with the application context only when the SDK is not already active. If it was
     * already active, partner and scriptContent are left as they were, and a failed activation
     * returns before they are set.
     */
    public void init(Context context) {
        try {
            if (!Omid.isActive()) {
                Omid.activate(context.getApplicationContext());

                if (!Omid.isActive()) {
                    Log.e("DIO_SDK", "Open Measurement SDK failed to activate");
                    return;
                }

                partner = createPartner();
                scriptContent = loadOmScript();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the cached measurement script into the ad HTML through ScriptInjector; it needs init
     * to have loaded scriptContent.
     */
    public String injectScriptContentIntoHtml(String htmlResponse) {
        return ScriptInjector.injectScriptContentIntoHtml(scriptContent, htmlResponse);
    }

    /**
     * HTML context for the given web view, using an empty content URL and no custom reference
     * data.
     */
    private AdSessionContext createHtmlAdSessionContext(WebView webView) {
        return AdSessionContext.createHtmlAdSessionContext(partner, webView, "", null);
    }

}
