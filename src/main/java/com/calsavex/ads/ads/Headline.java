/*
 * Builds headline ad units from a JSON description: a factory picks a video or an HTML variant by
 * its "subtype" field, and each variant puts its content into an inflated collapsible cover layout
 * styled from the placement's settings. The video variant downloads its media and optional end
 * card in preload, reads the video's pixel size, and in render sizes the frame to the device width
 * and drives playback from viewability changes. The HTML variant places its web container in the
 * cover layout's reserved area and starts viewability tracking when the container opens. Both
 * variants share static helpers that create the cover layout and a progress bar carrying a fixed
 * id, which the video completion handler looks up later. getView throws until render has built the
 * cover layout, and again once the layout is collapsed.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.R;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HeadLineAdInterface;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.containers.HeadlineCoverLayout;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.placements.HeadlinePlacement;
import com.calsavex.ads.tools.FileLoader;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Headline {

    /**
     * Footer height in the units AdUnit.getPxToDp converts; HeadlineVideo.render adds the
     * converted value to the video frame height when sizing the cover layout.
     */
    public static int FOOTER_HEIGHT = 60;

    /**
     * Video headline ad: preload fetches the media and reads its dimensions, render builds and
     * sizes the cover layout around the player, and the completion listener either loops the video
     * or slides the collapsed layout away.
     */
    public static class HeadlineVideo extends VideoAd implements InfeedAdInterface, HeadLineAdInterface {
        private HeadlineCoverLayout coverLayout;
        /**
         * Stays 0 until the downloaded file's metadata is read; render treats 0 as "unknown" and
         * falls back to the size declared in the video data.
         */
        private int videoWidth;
        private int videoHeight;
        /**
         * The unit's "headline" value; 1 starts the cover layout in headline mode, any other value
         * (including 0 from optInt when the key is absent) in infeed mode.
         */
        private final int headlineMode;

        /**
         * Final and built with 50, so it keeps the same listener set across calls; render attaches
         * the listener and close stops it.
         */
        private final ViewabilityMeasurer viewabilityMeasurer;

        public HeadlineVideo(JSONObject unit) {
            super(unit);
            this.adUnitType = AdUnitType.HEADLINE;
            headlineMode = unit.optInt("headline");
            viewabilityMeasurer = new ViewabilityMeasurer(50);
        }

        @Override
        public View getView() throws AdViewException {
            // Fails when render has not run yet, when there is no player, or when the user has
            // collapsed the layout.
            if (this.player == null || coverLayout == null || coverLayout.isCollapsed()) {
                throw new AdViewException();
            }

            // One listener serves both the infeed and the headline button, so a click behaves the
            // same in either mode; without a click URL the buttons are hidden instead.
            if (!this.clickUrl.isEmpty()) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirect(clickUrl);
                        // The click is reported to the player only after the redirect has been
                        // started.
                        player.signalEvent("click");
                    }
                };
                coverLayout.infeedButton.setOnClickListener(clickListener);
                coverLayout.headlineButton.setOnClickListener(clickListener);
            } else {
                coverLayout.setHideButton(true);
            }

            return coverLayout;
        }

        @Override
        public int getWidth() {
            return videoWidth;
        }

        @Override
        public int getHeight() {
            return videoHeight;
        }

        @Override
        public void preload() {

            // Invalid video data ends preload right here, so neither loader runs and no load
            // metric is sent.
            if (!videoData.isValid()) {
                broadcastPreloadError();
                return;
            }

            // preload receives no Context, so the controller's context is used until render
            // replaces it with the one it is given.
            this.context = new WeakReference<>(Controller.getInstance().getContext());

            this.renderAdComponents();

            // The listener must be attached before exec is called so that the success and error
            // callbacks are received.
            FileLoader videoLoader = new FileLoader(videoData.getVideoUrl());

            videoLoader.setListener(new FileLoader.OnLoadedListener() {
                @Override
                public void onLoadError() {
                    broadcastPreloadError();
                }

                @Override
                public void onLoaded() {
                    // Marks the media as available before handing its local URI to the player.
                    loaded = true;
                    player.prepareVideo(videoLoader.getUri(), onVideoPlayerPreparedListener);

                    Log.i("DIO_SDK", "Media file loaded successfully");
                    Controller.getInstance().logMessage("Media file loaded successfully", Log.DEBUG, "DIO_SDK");

                    // The real pixel size is read from the downloaded file; a missing key makes
                    // extractMetadata return null and parseInt throw, which the catch logs,
                    // leaving the earlier values (0 at first) in place.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    try {
                        metaRetriever.setDataSource(videoLoader.getUri().toString());

                        videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } catch(Exception e) {
                        Log.i("DIO_SDK", "Can't get metadata from video");
                        e.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so the retriever is freed on failure too;
                            // release has its own try because it can throw as well.
                            metaRetriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            videoLoader.exec();

            // The end card is optional: a failed download is only logged, and setUri is called
            // only when the download succeeds.
            if (endCard != null && endCard.getResource() != null) {
                FileLoader endcardLoader = new FileLoader(endCard.getResource());
                endcardLoader.setListener(new FileLoader.OnLoadedListener() {
                    @Override
                    public void onLoadError() {
                        Log.i("DIO_SDK", "Failed to preload endcardy");
                        Controller.getInstance().logMessage("Failed to preload endcard", Log.DEBUG, "DIO_SDK");
                    }

                    @Override
                    public void onLoaded() {
                        endCard.setUri(endcardLoader.getUri());
                        Log.i("DIO_SDK", "Endcard loaded successfully");
                        Controller.getInstance().logMessage("Endcard loaded successfully", Log.DEBUG, "DIO_SDK");
                    }
                });
                endcardLoader.exec();
            }

            // Reached for every valid video data, whatever the loader listeners report.
            this.callMetricAdLoad();
        }

        @Override
        public void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);

            // Swipe-off is allowed for every unit except rewarded ones (rewarded == 1).
            this.coverLayout = createHeadlineLayout(placementId, getAdvertiserName(), this.headlineMode == 1, rewarded != 1);
            ConstraintLayout reservedLayout = coverLayout.findViewById(R.id.reserved_for_ad);
            ConstraintLayout.LayoutParams reservedLayoutParams = (ConstraintLayout.LayoutParams) reservedLayout.getLayoutParams();

            int deviceMaxHeight = Controller.getInstance().deviceDescriptor.getPxHeight();
            int deviceMaxWidth = Controller.getInstance().deviceDescriptor.getPxWidth();

            RelativeLayout.LayoutParams coverLayoutParams;
            int videoFrameHeight;
            // The frame keeps the video's aspect ratio at full device width; e.g. 1280x720 on a
            // 1080 px wide screen gives 720/1280*1080 = 607 px.
            if (videoWidth != 0 && videoHeight != 0) {
                videoFrameHeight = (int) (((float) videoHeight / (float) videoWidth) * deviceMaxWidth);
            } else {
                // Without readable metadata, the size declared in the video data is used.
                videoFrameHeight = (int) (((float) videoData.getHeight() / (float) videoData.getWidth()) * deviceMaxWidth);
            }

            // Only a video taller than it is wide that would also take more than a third of the
            // screen is clamped; e.g. 1080x1920 on a 1080x2340 screen gives 1920, which exceeds
            // both 1080 and 780, so the height becomes 780 and the ratio "1080:780".
            if (videoFrameHeight > deviceMaxWidth && videoFrameHeight > deviceMaxHeight / 3) {
                videoFrameHeight = deviceMaxHeight / 3;

                // ConstraintLayout reads dimensionRatio as "width:height", so the reserved area
                // takes the frame's shape.
                reservedLayoutParams.dimensionRatio = deviceMaxWidth + ":" + videoFrameHeight;
                coverLayoutParams = new RelativeLayout.LayoutParams(
                        deviceMaxWidth,
                        videoFrameHeight + AdUnit.getPxToDp(FOOTER_HEIGHT)
                );

                ConstraintLayout.LayoutParams playerParams =
                        new ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                // here we need to constraint to place player to center
                playerParams.endToEnd = 0;
                // 0 is ConstraintLayout's parent id, so both horizontal edges are tied to the
                // reserved layout.
                playerParams.startToStart = 0;

                player.getView().setLayoutParams(playerParams);
            } else {
                // In the unclamped case the player keeps its own layout params and only the
                // reserved area and cover size are set.
                reservedLayoutParams.dimensionRatio = deviceMaxWidth + ":" + videoFrameHeight;
                coverLayoutParams = new RelativeLayout.LayoutParams(
                        deviceMaxWidth,
                        videoFrameHeight + AdUnit.getPxToDp(FOOTER_HEIGHT)
                );
            }

            // Width is the full device width; height is the frame plus the converted footer, e.g.
            // 607 plus getPxToDp(60).
            this.coverLayout.setLayoutParams(coverLayoutParams);

            // Index 0 puts the player beneath any child the reserved layout already holds.
            reservedLayout.addView(player.getView(), 0);

            // The bar gets the id that the completion handler later uses to hide it.
            player.addProgressBar(createProgressBar());

            player.setupLayoutForFrameless();

            // Only in headline mode is the video surface layered as a media overlay.
            player.getVideoView().setZOrderMediaOverlay(coverLayout.isHeadlineMode());

            beenRendered = true;

            viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                @Override
                public void onViewabilityChange(int percent, ViewabilityMeasurer.POSITION pos) {
                    // Strictly above 50 counts as in view; at exactly 50 a playing video is
                    // paused.
                    boolean inView = percent > 50;

                    player.setVisible(inView);
                    if (inView) {
                        // Because this check sits inside the in-view branch, the effective
                        // threshold is the larger of 51 and impTrackingInView; with
                        // impTrackingInView 30, a reading of 40 records no impression.
                        if (!impressed && percent >= impTrackingInView) {
                            markImpressed();
                            registerMRCImpression(viewabilityMeasurer, MRC_VIDEO_VIEWABLE_DURATION);
                        }

                        // Resumes only when the measurer's last stored reading also exceeds 50.
                        if (!player.isPlaying() && viewabilityMeasurer.getLastViewability() > 50) {
                            player.resume();
                        }
                    } else if (player.isPlaying()) {
                        player.pause();
                    }
                }
            });

            // Tracking begins after the listener is attached, so the first reading already drives
            // playback.
            viewabilityMeasurer.track(player.getView());

            playFromFile();
        }


        @Override
        public void leave() {
            // Pauses only while the layout is expanded and a player exists.
            if (coverLayout != null && this.getPlayer() != null && !this.coverLayout.isCollapsed()) {
                getPlayer().pause();
            }
        }


        @Override
        protected void replaceVideoWithEndcard() {
            // The end card is shown only in infeed mode; tracking is stopped first so the listener
            // no longer resumes or pauses the replaced video.
            if (!coverLayout.isHeadlineMode()) {
                viewabilityMeasurer.stopTracking();
                super.replaceVideoWithEndcard();
            }
        }

        @Override
        protected void setVideoFeatures() {

            boolean showSoundControl = true;
            // If the placement lookup throws, the sound control stays on.
            try {
                showSoundControl = Controller.getInstance().getPlacement(
                        this.getPlacementId()
                ).isShowSoundControl();
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            this.player.setFeature("soundControl", showSoundControl);
            this.player.setFeature("showProgress", true);
            this.player.setFeature("showTimer", false);
            this.player.setFeature("continuous", true);
            this.player.setFeature("viewabilityChange", true);

            // VideoPlayer control complete event in headline mode
            this.player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {

                    // The completed event is sent on every completion, whether the video loops or
                    // is removed afterwards.
                    if (eventListener != null) {
                        eventListener.onAdCompleted(HeadlineVideo.this);
                    }

                    // Runs as the animation's end action, and removes the layout only if it still
                    // has a parent.
                    Runnable removeCoverLayout = new Runnable() {
                        @Override
                        public void run() {
                            if (coverLayout.getParent() != null) {
                                ((ViewGroup) coverLayout.getParent()).removeView(coverLayout);
                            }
                        }
                    };

                    // Collapsed: slides the layout up by its own height over 500 ms and closes at
                    // once, without waiting for the animation; expanded: the video loops.
                    if (coverLayout.isCollapsed()) {
                        coverLayout
                                .animate()
                                .withEndAction(removeCoverLayout)
                                .y(coverLayout.getY() - coverLayout.getHeight())
                                .setDuration(500)
                                .start();

                        close();
                    } else {
                        // Start video from beginning
                        View progressBar = coverLayout.findViewById(R.string.headlineProgressBar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        player.getMediaPlayer().start();
                        // The state is set by hand because start is called on the MediaPlayer
                        // directly, not through the player.
                        player.playerState = VideoPlayer.PlayerState.Playing;
                    }
                }
            });
        }

        @Override
        public void close() {
            // After the base close, viewability tracking is stopped and the video view suspended.
            super.close();
            if (viewabilityMeasurer != null) {
                viewabilityMeasurer.stopTracking();
            }
            player.getVideoView().suspend();
        }

        @Override
        public void finishHeadlineSession() {
            // Closes first, then detaches the layout; a missing parent makes the cast call throw,
            // which is caught and logged.
            close();
            // Remove layout
            try {
                ((ViewGroup) coverLayout.getParent()).removeView(coverLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * HTML headline ad: the web container is moved into the cover layout, and viewability tracking
     * and the impression start when the container first opens.
     */
    public static class HeadlineHtml extends HtmlAd implements InfeedAdInterface, HeadLineAdInterface {
        private HeadlineCoverLayout coverLayout;
        private final int headlineMode;

        /**
         * Not final: each open before the impression replaces it with a measurer built with 20,
         * and close stops whichever one is current.
         */
        private ViewabilityMeasurer viewabilityMeasurer;

        public HeadlineHtml(JSONObject unit) {
            super(unit);
            this.adUnitType = AdUnitType.HEADLINE;
            headlineMode = unit.optInt("headline");
            viewabilityMeasurer = new ViewabilityMeasurer(50);
        }

        @Override
        public View getView() throws AdViewException {
            // Requires a rendered container layout and an expanded cover layout.
            if (container.getLayout() == null || this.coverLayout == null || this.coverLayout.isCollapsed()) {
                throw new AdViewException();
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the video variant, the listener is always set, using the advertiser
                    // click URL, and click tracking runs after the redirect.
                    redirect(getAdvertiserClickUrl());
                    callClickTracking();
                }
            };

            coverLayout.infeedButton.setOnClickListener(clickListener);
            coverLayout.headlineButton.setOnClickListener(clickListener);

            return coverLayout;
        }

        @Override
        public int getWidth() {
            // A width of 0 falls back to 320, and in getHeight a height of 0 falls back to 480.
            return this.width == 0 ? 320 : this.width;
        }

        @Override
        public int getHeight() {
            return this.height == 0 ? 480 : this.height;
        }


        @Override
        public void render(Context context) {
            this.context = new WeakReference<>(context);

            // The web components are created first because the container layout is moved into the
            // cover layout below.
            this.renderComponents();

            // Swipe-off is always allowed for HTML units.
            this.coverLayout = createHeadlineLayout(placementId, getAdvertiserName(), this.headlineMode == 1, true);

            ConstraintLayout reservedLayout = coverLayout.findViewById(R.id.reserved_for_ad);
            // A view can have only one parent, so the container layout is detached before addView;
            // otherwise addView throws.
            if (container.getLayout().getParent() != null) {
                ((ViewGroup) container.getLayout().getParent()).removeView(container.getLayout());
            }
            reservedLayout.addView(container.getLayout(), 0);
            // The progress bar goes into the container layout, aligned to the contained view.
            addProgressBar(createProgressBar());

            this.container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    // Only before the first impression: the OM session is set up and a fresh
                    // measurer with 20 tracks the container layout.
                    if (!impressed) {
                        setOmAdSession(webView, null);

                        viewabilityMeasurer = new ViewabilityMeasurer(20);
                        viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                            @Override
                            public void onViewabilityChange(int percent, ViewabilityMeasurer.POSITION pos) {
                                // Every reading is passed to collectAndTriggerEvent, and the
                                // impression is recorded once at impTrackingInView or above, with
                                // a 1000 ms MRC duration.
                                collectAndTriggerEvent(percent);
                                if (percent >= impTrackingInView && !impressed) {
                                    markImpressed();
                                    registerMRCImpression(viewabilityMeasurer, 1000);
                                }
                            }
                        });

                        viewabilityMeasurer.track(container.getLayout());
                    }
                }
            });

            // A transparent web view lets the cover layout's background show through.
            webView.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();

            // The ad layout fills its parent with no margins.
            adLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            adLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            adLayoutParams.setMargins(0, 0, 0, 0);
        }


        @Override
        protected void scaleWebView() {
            int deviceMaxHeight = Controller.getInstance().deviceDescriptor.getPxHeight();

            // Scales the page so its height fills the screen, as a percentage; e.g. 2340 px on a
            // 480-high ad gives round(487.5) = 488. A negative result is not applied.
            int scale = (int) Math.round((double) deviceMaxHeight / this.getHeight() * 100);
            if (scale >= 0) {
                webView.setInitialScale(scale);
            }
        }

        @Override
        public void setupContainerFeatures() {
        }

        @Override
        public void useCustomClose(boolean useCustomClose) {
        }

        public void addProgressBar(ProgressBar progressBar) {

            // Seconds; stays at 10 if the placement lookup throws.
            int duration = 10;

            try {
                HeadlinePlacement placement =
                        (HeadlinePlacement) Controller.getInstance().getPlacement(
                                this.placementId
                        );
                duration = placement.getHeadlineModeDuration();
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // The bar spans the bottom edge of the contained view and is 6 units high after
            // getPxToDp.
            progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, container.getContainedView().getId());
            progressParams.addRule(RelativeLayout.ALIGN_LEFT, container.getContainedView().getId());
            progressParams.addRule(RelativeLayout.ALIGN_RIGHT, container.getContainedView().getId());
            progressParams.height = AdUnit.getPxToDp(6);

            progressBar.setLayoutParams(progressParams);

            // The max is in milliseconds, so 10 seconds gives 10000.
            progressBar.setMax(duration * 1000);

            container.getLayout().addView(progressBar);
        }

        @Override
        public void finishHeadlineSession() {
            // Same teardown as the video variant: close, then detach the layout, with any failure
            // logged.
            close();
            // Remove layout
            try {
                ((ViewGroup) coverLayout.getParent()).removeView(coverLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void close() {
            super.close();
            // After the base close, stops the current measurer.
            if (viewabilityMeasurer != null) {
                viewabilityMeasurer.stopTracking();
            }
        }
    }

    /**
     * Inflated with no root, so layout params are set explicitly; if the placement lookup throws,
     * the layout is returned unstyled and without its mode or swipe-off flags set.
     */
    private static HeadlineCoverLayout createHeadlineLayout(String placementId, String advertiserName, boolean headlineMode, boolean allowSwipeOff) {
        Context context = Controller.getInstance().getContext();
        HeadlineCoverLayout coverLayout =
                (HeadlineCoverLayout) LayoutInflater.from(context)
                        .inflate(R.layout.headline_ad_layout, null);

        coverLayout.initChildren();

        coverLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        HeadlinePlacement placement;
        try {
            placement = (HeadlinePlacement) Controller.getInstance().getPlacement(placementId);
        } catch (DioSdkException e) {
            e.printStackTrace();
            return coverLayout;
        }

        String titleText = placement.getTitleText();
        String buttonText = placement.getButtonText();
        boolean showAdvertiser = placement.isShowAdvertiser();

        coverLayout.setHeadlineMode(headlineMode);
        coverLayout.setAllowSwipeOff(allowSwipeOff);

        // Each color is applied only when the placement defines it; the title text itself is
        // always set in both modes.
        if (placement.getTitleInfeedColor() != null)
            ((TextView) coverLayout.findViewById(R.id.title_infeed_text))
                    .setTextColor(placement.getTitleInfeedColor().intValue());
        ((TextView) coverLayout.findViewById(R.id.title_infeed_text)).setText(titleText);

        if (placement.getTitleHeadlineColor() != null)
            ((TextView) coverLayout.findViewById(R.id.title_headline_text))
                    .setTextColor(placement.getTitleHeadlineColor().intValue());
        ((TextView) coverLayout.findViewById(R.id.title_headline_text)).setText(titleText);

        // The advertiser is shown only when enabled and the name is non-empty; the infeed text is
        // made visible here, while the headline text only gets its content and color.
        if (showAdvertiser && !advertiserName.isEmpty()) {
            TextView infeedAdvertiserText = coverLayout.findViewById(R.id.advertiser_infeed_text);
            infeedAdvertiserText.setText(advertiserName);
            infeedAdvertiserText.setVisibility(View.VISIBLE);
            if (placement.getAdvertiserNameInfeedColor() != null)
                infeedAdvertiserText.setTextColor(placement.getAdvertiserNameInfeedColor().intValue());

            TextView headlineAdvertiserText = coverLayout.findViewById(R.id.advertiser_headline_text);
            headlineAdvertiserText.setText(advertiserName);
            if (placement.getAdvertiserNameHeadlineColor() != null)
                headlineAdvertiserText.setTextColor(placement.getAdvertiserNameHeadlineColor().intValue());

        }

        // Setup Infeed button

        TextView infeedClickBtnText = coverLayout.findViewById(R.id.button_infeed_text);
        if (placement.getButtonTextInfeedColor() != null)
            infeedClickBtnText.setTextColor(placement.getButtonTextInfeedColor().intValue());

        // Rounded rectangle with radius 3 and a 2-unit stroke (both through getPxToDp); the
        // defaults are a transparent fill and a white stroke.
        GradientDrawable infeedBtnBackground = new GradientDrawable();
        infeedBtnBackground.setShape(GradientDrawable.RECTANGLE);
        infeedBtnBackground.setCornerRadius(AdUnit.getPxToDp(3));
        if (placement.getButtonBackgroundInfeedColor() != null) {
            infeedBtnBackground.setColor(placement.getButtonBackgroundInfeedColor().intValue());
        } else {
            infeedBtnBackground.setColor(Color.TRANSPARENT);
        }

        if (placement.getButtonContourInfeedColor() != null)
            infeedBtnBackground.setStroke(AdUnit.getPxToDp(2), placement.getButtonContourInfeedColor().intValue());
        else
            infeedBtnBackground.setStroke(AdUnit.getPxToDp(2), Color.WHITE);

        infeedClickBtnText.setBackgroundDrawable(infeedBtnBackground);
        infeedClickBtnText.setText(buttonText);

        // Setup Headline button

        TextView headlineClickBtnText = coverLayout.findViewById(R.id.button_headline_text);
        if (placement.getButtonTextHeadlineColor() != null)
            headlineClickBtnText.setTextColor(placement.getButtonTextHeadlineColor().intValue());

        // The headline button gets the same drawable setup, using the headline-mode colors.
        GradientDrawable headlineBtnBackground = new GradientDrawable();
        headlineBtnBackground.setShape(GradientDrawable.RECTANGLE);
        headlineBtnBackground.setCornerRadius(AdUnit.getPxToDp(3));
        if (placement.getButtonBackgroundHeadlineColor() != null) {
            headlineBtnBackground.setColor(placement.getButtonBackgroundHeadlineColor().intValue());
        } else {
            headlineBtnBackground.setColor(Color.TRANSPARENT);
        }

        if (placement.getButtonContourHeadlineColor() != null)
            headlineBtnBackground.setStroke(AdUnit.getPxToDp(2), placement.getButtonContourHeadlineColor().intValue());
        else
            headlineBtnBackground.setStroke(AdUnit.getPxToDp(2), Color.WHITE);

        headlineClickBtnText.setBackgroundDrawable(headlineBtnBackground);
        headlineClickBtnText.setText(buttonText);

        // Setup swipe off line color
        if (placement.getSwipeOffLineColor() != null) {
            // Applied only when the placement sets a swipe-off line color.
            coverLayout.findViewById(R.id.swipe_off_line).setBackgroundColor(placement.getSwipeOffLineColor());
        }

        // Setup background colors and transition for infeed and headline mode of collapsible container

        Integer infeedBackgroundColor = placement.getBackgroundInfeedColor();
        Integer headlineBackgroundColor = placement.getBackgroundHeadlineColor();
        // The transition is built only if at least one mode color is set; a missing one uses its
        // placement default. Layer 0 is infeed and layer 1 headline, so a forward transition goes
        // from infeed to headline. Otherwise the layout keeps its inflated background.
        if (infeedBackgroundColor != null || headlineBackgroundColor != null) {

            ColorDrawable infeedBackground = new ColorDrawable(
                    infeedBackgroundColor != null ? infeedBackgroundColor.intValue() : HeadlinePlacement.DEFAULT_INFEED_MODE_BACKGROUND_COLOR
            );

            ColorDrawable headlineBackground = new ColorDrawable(
                    headlineBackgroundColor != null ? headlineBackgroundColor.intValue() : HeadlinePlacement.DEFAULT_HEADLINE_MODE_BACKGROUND_COLOR
            );

            coverLayout.setBackgroundDrawable(new TransitionDrawable(new Drawable[]{
                    infeedBackground,
                    headlineBackground,
            }));
        }

        return coverLayout;
    }

    /**
     * Builds a horizontal bar with a transparent background and a white progress tint; its id is
     * what the video completion handler uses to find it.
     */
    protected static ProgressBar createProgressBar() {
        Context context = Controller.getInstance().getContext();
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.string.headlineProgressBar);

        progressBar.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));

        return progressBar;
    }


    /**
     * Only "html" and "video" produce a unit; a missing or unknown subtype returns null, which
     * callers must handle.
     */
    static AdUnit createAdUnit(JSONObject unit) {
        switch (unit.optString("subtype")) {
            case "html":
                return new HeadlineHtml(unit);

            case "video":
                return new HeadlineVideo(unit);

            default:
                return null;
        }
    }
}
