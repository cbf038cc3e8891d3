/*
 * Base class for video ad units. The constructor reads the ad JSON into tracking lists, an end
 * card, verification scripts and playback settings. preload must run first: it captures the
 * context, builds the VideoPlayer and optional Open Measurement session through
 * renderAdComponents, and then downloads the video and end card with FileLoader. Preload success
 * is broadcast only when the player reports the downloaded file prepared, not when the download
 * ends. On completion the video is swapped for the end card, but only if the end card image has
 * downloaded by then. Until renderAdComponents runs, player is null, and getView and
 * getSurfaceView throw AdViewException.
 */
package com.calsavex.ads.ads.supers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.models.EndCardData;
import com.calsavex.ads.ads.models.ScreenCapture;
import com.calsavex.ads.ads.models.VerificationScriptData;
import com.calsavex.ads.ads.models.VideoData;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.ErrorLevel;
import com.calsavex.ads.tools.FileLoader;
import com.calsavex.ads.tools.Utils;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;
import com.iab.omid.library.displayio.adsession.media.InteractionType;
import com.iab.omid.library.displayio.adsession.media.MediaEvents;
import com.iab.omid.library.displayio.adsession.media.Position;
import com.iab.omid.library.displayio.adsession.media.VastProperties;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement setVideoFeatures and may override handleVideoPlayerError, which
 * otherwise does nothing.
 */
@SuppressWarnings("WeakerAccess")
public abstract class VideoAd extends AdUnit {

    /**
     * Parsed from "videoData"; preload broadcasts an error and builds nothing when it is not
     * valid.
     */
    protected final VideoData videoData;
    /**
     * preload and the completion listener check this for null before using it. Its uri is set only
     * after its resource has downloaded.
     */
    protected EndCardData endCard;
    /**
     * Null until renderAdComponents creates it in preload.
     */
    protected VideoPlayer player;
    /**
     * Event name to beacon URLs. It is filled from the JSON first, then renderAdComponents puts
     * the "click" and "impressionEvent" lists in, and the whole map is handed to the player.
     */
    protected HashMap<String, ArrayList<String>> trackingEvents = new HashMap<String, ArrayList<String>>();
    protected ArrayList<String> clickTracking = new ArrayList<String>();
    protected ArrayList<String> impressions  = new ArrayList<String>();
    protected ArrayList<VerificationScriptData> verificationScripts;
    protected final String clickUrl;
    protected final boolean preloadAndCacheVideo = true;
    /**
     * Read from "duration", 0 when absent; passed to every player.start call.
     */
    protected final int videoDuration;
    /**
     * Defaults to 1 when absent. Only the value 1 turns the player's defaultMute feature on.
     */
    protected final int defaultMute;
    protected int rewarded;
    public static final int MRC_VIDEO_VIEWABLE_DURATION = 2000;

    /**
     * Both OM event objects stay null unless setOmAdSession receives a session.
     */
    protected MediaEvents omMediaEvents;
    protected AdEvents omAdEvents;

    public VideoAd(JSONObject adData) {
        super(adData);

        // optString returns an empty string for a missing key, never null, so the isEmpty check in
        // renderAdComponents cannot hit null here.
        clickUrl = adData.optString("clickUrl");
        videoDuration = adData.optInt("duration");
        defaultMute = adData.optInt("defaultMute", 1);
        rewarded = adData.optInt("rewarded");
        videoData = VideoData.convertVideoData(adData.optJSONObject("videoData"));

        endCard = EndCardData.convertEndCardDataData(adData.optJSONObject("endCard"));

        JSONArray impressionsJson = adData.optJSONArray("impressions");
        // A missing array leaves the list empty. optString turns non-string elements into their
        // string form.
        for (int i =0; impressionsJson != null && i < impressionsJson.length(); i++) this.impressions.add(impressionsJson.optString(i));

        JSONArray clickTrackingJson = adData.optJSONArray("clickTracking");
        for (int i = 0; clickTrackingJson != null && i < clickTrackingJson.length(); i++) this.clickTracking.add(clickTrackingJson.optString(i));

        verificationScripts = VerificationScriptData.convertVerificationScripts(adData.optJSONArray("verificationScripts"));

        // This runs last, yet renderAdComponents later overwrites any "click" or "impressionEvent"
        // keys read here.
        loadTrackingEvents(adData.optJSONObject("trackingEvents"));
    }

    @Override
    protected void callImpBeacons() {
        // Requires renderAdComponents to have created the player.
        player.impressed();
    }

    protected View createEndcardView () {
        ImageView endcardImageView = new ImageView(Controller.getInstance().getContext());
        // Shows the locally downloaded copy, because the URI is set by the end card loader in
        // preload.
        endcardImageView.setImageURI(endCard.getUri());
        endcardImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The end card's click URL wins; the ad's clickUrl is used only when the end card has
        // none. The DIO beacon fires once on every click: renderAdComponents has added it to
        // clickTracking, so it is sent directly only when that list is replaced.
        endcardImageView.setOnClickListener(clickedView -> {
            redirect(endCard.getClickUrl() != null ? endCard.getClickUrl() : clickUrl);
            // The end card's own click tracking replaces the ad's click tracking
            if (endCard.getClickTrackingUrl() != null) {
                AdUnit.callBeacon(dioClickTrackingBeacon());
                AdUnit.callBeacon(endCard.getClickTrackingUrl());
                return;
            }
            for (String trackingUrl : clickTracking) {
                AdUnit.callBeacon(trackingUrl);
            }
        });
        return endcardImageView;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Every path ends in a listener call, and null means no capture. It fails fast when the player
     * is missing or the surface has no size yet.
     */
    @Override
    public void getScreenScreenCapture(ScreenCaptureListener listener) {
        View view;
        SurfaceView surfaceView;
        try {
            view = getView();
            surfaceView = getSurfaceView();
        } catch (AdViewException e) {
            listener.onScreenCaptured(null);
            return;
        }
        if (surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0) {
            Point point = new Point();
            Rect r = new Rect();
            view.getGlobalVisibleRect(r, point);

            // The bitmap matches the surface's pixel size, so the copy fills it exactly.
            Bitmap surfaceBitmap = Bitmap.createBitmap(surfaceView.getWidth(),
                    surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            PixelCopy.OnPixelCopyFinishedListener pixelCopyListener = new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        Point point = new Point();

                        Rect r = new Rect();
                        // The surface's visible rectangle is measured after the copy finishes and
                        // adjusted by its global offset through Utils.subsRectOffset.
                        surfaceView.getGlobalVisibleRect(r, point);

                        listener.onScreenCaptured(new ScreenCapture(surfaceBitmap,
                                view.getWidth(),
                                view.getHeight(),
                                surfaceView.getWidth(),
                                surfaceView.getHeight(),
                                Utils.subsRectOffset(r, point))
                        );
                    } else {
                        listener.onScreenCaptured(null);
                    }
                }
            };

            try {
                // new Handler() binds to the calling thread's Looper, so the callback runs on that
                // thread. Calling from a thread without a Looper makes the constructor throw, and
                // the catch reports null.
                PixelCopy.request(surfaceView, surfaceBitmap, pixelCopyListener, new Handler());
            } catch (Exception e) {
                listener.onScreenCaptured(null);
                Controller.getInstance().logError("Fail to get screen capture : " + e.toString(), Log.getStackTraceString(e), ErrorLevel.ErrorLevelError);
                e.printStackTrace();
            }
        } else {
            listener.onScreenCaptured(null);
        }
    }

    public SurfaceView getSurfaceView() throws AdViewException {
        if (player == null) {
            throw new AdViewException();
        }
        return player.getVideoView();
    }

    public View getView() throws AdViewException {
        if (player == null) {
            throw new AdViewException();
        }
        return player.getView();
    }

    @Override
    public void leave() {
        // Pausing is skipped when preload never built the player.
        if (getPlayer() != null) {
            getPlayer().pause();
        }
    }

    /**
     * When loaded is true it plays the cached local file. Otherwise it fires the OM loaded event
     * itself and streams from the remote URL.
     */
    public void playFromFile() {
                FileLoader videoFileLoader = new FileLoader(videoData.getVideoUrl());

                player.hideLoader();
                if (loaded) {
                    player.start(videoFileLoader.getUri(), videoDuration);
                } else {
                    triggerOmLoadedEvent();
                    player.start(Uri.parse(videoData.getVideoUrl()), videoDuration);
                }
    }

    protected void playFromWeb() {
        triggerOmLoadedEvent();
        player.start(Uri.parse(videoData.getVideoUrl()), videoDuration);
    }

    @Override
    public void preload() {
        if (!videoData.isValid()) {
            broadcastPreloadError();
            return;
        }

        // Must be set before renderAdComponents, which renders the player with context.get().
        this.context = new WeakReference<>(Controller.getInstance().getContext());
        renderAdComponents();

        final FileLoader videoLoader = new FileLoader(videoData.getVideoUrl());
        videoLoader.setListener(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoadError() {
                broadcastPreloadError();
            }

            @Override
            public void onLoaded() {
                // OM loaded fires before preparing, so the session learns the skip settings that
                // setVideoFeatures applied during rendering.
                triggerOmLoadedEvent();
                // Success is broadcast from onVideoPlayerPreparedListener once preparation ends,
                // not here.
                player.prepareVideo(videoLoader.getUri(), onVideoPlayerPreparedListener);
                Log.i("DIO_SDK", "Media file loaded successfully");
                Controller.getInstance().logMessage(
                        "Media file loaded successfully",
                        Log.DEBUG, "DIO_SDK");
            }
        });
        videoLoader.exec();

        // Failing to load the end card is only logged and does not fail preload; the ad then ends
        // without an end card.
        if (endCard != null && endCard.getResource() != null) {
            final FileLoader endCardFileLoader = new FileLoader(endCard.getResource());
            endCardFileLoader.setListener(new FileLoader.OnLoadedListener() {

                @Override
                public void onLoadError() {
                    Log.i("DIO_SDK", "Failed to preload endcardy");
                    Controller.getInstance().logMessage(
                            "Failed to preload endcard",
                            Log.DEBUG, "DIO_SDK");
                }

                @Override
                public void onLoaded() {
                    endCard.setUri(endCardFileLoader.getUri());
                    Log.i("DIO_SDK", "Endcard loaded successfully");
                    Controller.getInstance().logMessage(
                            "Endcard loaded successfully",
                            Log.DEBUG, "DIO_SDK");

                }
            });
            endCardFileLoader.exec();
        }

        // Runs after both loaders' exec calls return, independent of their results.
        callMetricAdLoad();
    }

    /**
     * Called by the player once prepareVideo finishes; this is the only place preload success is
     * broadcast.
     */
    protected VideoPlayer.OnVideoPlayerPreparedListener onVideoPlayerPreparedListener =
            new VideoPlayer.OnVideoPlayerPreparedListener() {
                @Override
                public void onVideoPlayerPrepared() {
                    broadcastPreloadSuccess();
                }
            };

    @Override
    public void reenter() {
        if (getPlayer() != null) {
            // Resumes only when the player is not already Playing, to avoid restarting active
            // playback.
            if (!(getPlayer().playerState == VideoPlayer.PlayerState.Playing)) {
                getPlayer().resume();
            }
        }
    }

    protected void renderAdComponents() {
        if (clickTracking != null) {
            // The DIO beacon is appended, and the "click" entry shares this same list object, so
            // the player sees it too.
            clickTracking.add(dioClickTrackingBeacon());
            trackingEvents.put("click", clickTracking);
        }
        trackingEvents.put("impressionEvent", impressions);

        player = new VideoPlayer();
        player.setEvents(trackingEvents);

        // With no clickUrl, no click listener is attached and video taps do nothing here.
        if (!clickUrl.isEmpty()) {
            player.addOnClickListener(new VideoPlayer.OnClickListener() {
                @Override
                public void onClick() {
                    redirect(clickUrl);
                    // omAdEvents and omMediaEvents are set together in setOmAdSession, so this
                    // check also guards omMediaEvents.
                    if (omAdEvents != null) {
                        VideoAd.this.omMediaEvents.adUserInteraction(InteractionType.CLICK);
                    }
                }
            });
        }
        player.setFeature("defaultMute", defaultMute == 1);
        player.setOnSoundToggleListener(new VideoPlayer.OnSoundToggleListener() {
            @Override
            public void onSoundToggle(boolean isOn) {
                if (eventListener != null) {
                    eventListener.onSoundToggle(isOn);
                }
            }
        });
        player.addOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String url) {
                JSONObject tags = new JSONObject();

                try {
                    tags.put("placement", placementId);
                    tags.put("demand", "rtb");
                    tags.put(adUnitType.getValue(), true);
                    // A leading "/" is taken as a local file path, and its readability, size and
                    // modification time are added for diagnosis.
                    if (url.startsWith("/")) {
                        File file = new File(url);

                        tags.put("readable", file.canRead());
                        tags.put("size", file.length());
                        tags.put("ctime", file.lastModified());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Controller.getInstance().logError("video error no."+what+"-"+extra+" when loading url "+url, "", tags, ErrorLevel.ErrorLevelError);

                // The error is logged first, then the external listener is told, then the subclass
                // hook runs.
                if (errorListener != null) {
                    errorListener.onError();
                }

                handleVideoPlayerError();
            }
        });
        player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                // A null uri means the end card download had not finished or had failed, and the
                // finished video stays on screen.
                if (endCard != null && endCard.getUri() != null) {
                    replaceVideoWithEndcard();
                }
            }
        });

        setVideoFeatures();

        player.render(context.get());

        if (Controller.getInstance().getOpenMeasurementEnabled()) {
            // setOmAdSession returns early on a null session, so a failed creation leaves the OM
            // fields null.
            setOmAdSession(OmController.getInstance().createVideoAdSession(player.getView(), verificationScripts, null));
        }
    }

    protected void replaceVideoWithEndcard()
    {
        RelativeLayout videoViewContainer = player.getView();
        // The video views are removed and the MediaPlayer released, so this player cannot play
        // again afterwards.
        videoViewContainer.removeAllViews();

        player.getMediaPlayer().release();

        View endCardView = createEndcardView();

        Handler handler = new Handler();
        // Posting defers the insertion to a later pass of the current thread's Looper. Index 0
        // puts the end card beneath any views added to the container later, and the fade-in lasts
        // 1000 ms.
        handler.post(() -> {
            Animation fadeInAnimation = new AlphaAnimation(0.f, 1.f);
            fadeInAnimation.setDuration(1000);
            endCardView.setAnimation(fadeInAnimation);
            videoViewContainer.addView(endCardView, 0);
        });
    }

    /**
     * Configures the player's features for the concrete ad type; called before the player is rendered.
     */
    protected abstract void setVideoFeatures();
    /**
     * Hook run after every player error; does nothing by default.
     */
    protected void handleVideoPlayerError() {};

    @Override
    protected void setOmAdSession(AdSession omAdSession) {
        if (omAdSession == null) {
            return;
        }
        super.setOmAdSession(omAdSession);
        // The assignment stores the AdEvents in this class's field and passes the same object to
        // the superclass.
        super.setOmAdEvents(this.omAdEvents = AdEvents.createAdEvents(omAdSession));
        this.omMediaEvents = MediaEvents.createMediaEvents(omAdSession);
        player.setOmMediaEvents(this.omMediaEvents);
        Log.i("DIO_SDK", "OM session start");
        omAdSession.start();
    }

    @Override
    public void toggleSound(boolean soundOn) {
        player.enableSound(soundOn);
    }

    protected void triggerOmLoadedEvent() {
        // Does nothing without an OM session. It can be reached from preload's onLoaded,
        // playFromFile and playFromWeb.
        if (omAdSession == null) {
            return;
        }
        VastProperties vastProperties;
        if (player.isFeatureTurnedOn("skippable")) {
            // A skippable ad reports the player's "skipAfter" option as the skip offset. Both
            // branches report autoplay as true at a standalone position.
            vastProperties = VastProperties.createVastPropertiesForSkippableMedia(player.getIntOption("skipAfter"), true, Position.STANDALONE);
        } else {
            vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
        }
        omAdEvents.loaded(vastProperties);
        Log.i("DIO_SDK", "OM loaded event");
    }

    /**
     * Each key's value must be a JSONArray. Any other value throws inside the try, so only that
     * key is skipped and the loop continues.
     */
    private void loadTrackingEvents(JSONObject eventsData) {
        if (eventsData != null) {
            Iterator<String> keys = eventsData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    JSONArray data = (JSONArray) eventsData.get(key);
                    ArrayList<String> eventUrls = new ArrayList<String>();
                    for (int i = 0; i < data.length(); i++) {
                        // Only entries starting with "http" are kept, which includes "https". An
                        // array holding one such URL and one empty string yields a single URL.
                        if (data.optString(i).startsWith("http")) {
                            eventUrls.add(data.optString(i));
                        }
                    }
                    // A key whose array holds no usable URL is not stored, so the player never
                    // sees an empty list for it.
                    if (!eventUrls.isEmpty()) {
                        trackingEvents.put(key, eventUrls);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
