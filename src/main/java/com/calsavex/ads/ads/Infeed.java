/*
 * Builds in-feed ad units from a JSON description and manages how they are shown, tracked and
 * closed. The "subtype" field picks an HTML variant or a video variant. Both variants fall back to
 * 300x250 when no size is set. Each starts viewability tracking when shown, marks an impression
 * once the visible percentage reaches impTrackingInView, and then registers an MRC impression with
 * a viewable duration. Placement settings are read from the Controller singleton by placement id,
 * and built-in defaults stay in effect when that lookup throws.
 */
package com.calsavex.ads.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.placements.InfeedPlacement;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Infeed {
    public static final int INFEED_WIDTH = 300;
    public static final int INFEED_HEIGHT = 250;


    /**
     * Any subtype other than "html" or "video", including a missing field, returns null, so
     * callers must handle a null unit.
     */
    static AdUnit createAdUnit(JSONObject data) {
        switch (data.optString("subtype")){
            case "html":
                return new InfeedHtml(data);

            case "video":
                return new InfeedVideo(data);
        }

        return null;
    }

    public static class InfeedHtml extends HtmlAd implements InfeedAdInterface {
        ViewabilityMeasurer viewabilityMeasurer;

        public InfeedHtml(JSONObject meta) {
            super(meta);
            this.adUnitType = AdUnitType.INFEED;
        }

        @Override
        public void render(Context context) {
            // The context is held weakly, so the ad does not keep it from being garbage collected.
            this.context = new WeakReference<>(context);

            renderComponents();

            // Tracking is set up only when the container opens. The impressed check stops a reopen
            // after an impression from creating a second measurer.
            this.container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    // Set IMP
                    if (!impressed) {
                        setOmAdSession(InfeedHtml.this.webView, null);

                        viewabilityMeasurer = new ViewabilityMeasurer(20);
                        viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                            @Override
                            public void onViewabilityChange(int percents, ViewabilityMeasurer.POSITION position) {
                                collectAndTriggerEvent(percents);

                                // Every change is forwarded to collectAndTriggerEvent.
                                // markImpressed runs before registerMRCImpression, so later
                                // callbacks skip this branch and the impression is counted once.
                                if (percents >= impTrackingInView && !impressed) {

                                    markImpressed();
                                    registerMRCImpression(viewabilityMeasurer, 1000);
                                }
                            }
                        });
                        viewabilityMeasurer.track(getView());

                    }
                }
            });
            // A colour value of 0 is fully transparent, so the ad content shows over whatever is
            // behind the web view.
            webView.setBackgroundColor(0);

            RelativeLayout.LayoutParams lp;
            // If the layout's params are of another type, the cast throws and new match-parent
            // params are built instead.
            try {
                lp = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();

            } catch (Exception e) {
                lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            }

            // The params are changed in place so the ad layout fills its parent with no margins.
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);
        }

        @Override
        public void setupContainerFeatures() {

        }

        @Override
        public View getView() {
            return this.container.getLayout();
        }

        @Override
        protected void scaleWebView() {
            // Scaling stays off unless the placement asks for full width. A lookup exception also
            // leaves it off.
            boolean applyScale = false;
            try {
                applyScale = ((InfeedPlacement)Controller.getInstance().getPlacement(this.placementId)).isFullWidth();
            } catch (DioSdkException ignored) {
            }

            int deviceWidth = Controller.getInstance().deviceDescriptor.getPxWidth();
            int adWidth = getWidth();
            // Zero widths are skipped to avoid dividing by zero. Example: deviceWidth 1080 and
            // adWidth 300 give 1080/300 = 3.6, times 100, so the initial scale is 360 percent.
            if (applyScale && deviceWidth != 0 && adWidth != 0) {
                int initialScale = (int)Math.round(((double)deviceWidth / (double)adWidth) * 100);
                webView.setInitialScale(initialScale);
            }
        }

        @Override
        public void close() {
            super.close();

            // The view is collapsed to zero height rather than removed. Viewability tracking stops
            // only when the view and its params exist.
            if (this.getView() != null && this.getView().getLayoutParams() != null) {
                this.getView().getLayoutParams().height = 0;
                this.getView().requestLayout();
                if (this.viewabilityMeasurer != null)
                    viewabilityMeasurer.stopTracking();
            }

            if (webView != null) {
                // A WebView must be destroyed on the main thread. On any other thread the destroy
                // call is posted to the main looper, and in that case no exception is caught.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        webView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(() -> webView.destroy());
                }
            }
        }

        @Override
        public void useCustomClose(boolean useCustomClose) {

        }

        @Override
        public int getWidth() {
            // A width of 0 means no width was set, so the standard 300 is used. getHeight does the
            // same with 250.
            return (this.width == 0) ? INFEED_WIDTH : this.width;
        }

        @Override
        public int getHeight() {
            return (this.height == 0) ? INFEED_HEIGHT : this.height;
        }

        @Override
        public void openUri(Uri uri) {
            // When disableFalseClick is set, every URI open request is dropped.
            if (disableFalseClick) return;
            super.openUri(uri);
        }
    }

    public static class InfeedVideo extends VideoAd implements InfeedAdInterface {
        private ViewabilityMeasurer viewabilityMeasurer;

        public InfeedVideo(JSONObject meta) {
            super(meta);
            this.adUnitType = AdUnitType.INFEED;
        }

        @Override
        public int getWidth() {
            // Same fallback as the HTML variant: a width of 0 becomes 300.
            return (this.width == 0) ? INFEED_WIDTH : this.width;
        }

        @Override
        public int getHeight() {
            return (this.height == 0) ? INFEED_HEIGHT : this.height;
        }

        @Override
        public void render(final Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);


            try {
                // A frameless placement switches the player to its frameless layout. Lookup
                // failures are only logged, and rendering continues.
                InfeedPlacement infeedPlacement = (InfeedPlacement)Controller.getInstance().getPlacement(this.getPlacementId());
                if (infeedPlacement.isFrameless()) {
                    player.setupLayoutForFrameless();
                }
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            this.beenRendered = true;

            this.viewabilityMeasurer = new ViewabilityMeasurer(50);
            this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                @Override
                public void onViewabilityChange(int percents, ViewabilityMeasurer.POSITION pos) {
                    // The player counts as in the viewport only above 50 percent and when
                    // isVisible agrees. Exactly 50 percent counts as out.
                    boolean isInViewport = (percents > 50) && ViewabilityMeasurer.isVisible(player.getView());
                    player.setVisible(isInViewport);

                    if (isInViewport) {
                        // The impression needs the player in the viewport and percents at or above
                        // impTrackingInView. It is registered with the video viewable duration
                        // instead of the HTML variant's 1000.
                        if (!impressed && percents >= impTrackingInView) {
                            markImpressed();

                            registerMRCImpression(viewabilityMeasurer, MRC_VIDEO_VIEWABLE_DURATION);
                        }

                        // Playback resumes only if the player is ready and not already playing.
                        // Leaving the viewport pauses only a playing video.
                        if (!player.isPlaying() && player.isReadyToPlay()) {
                            player.resume();
                        }
                    } else {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    }

                }
            });

            // Tracking starts before playFromFile, so the first visibility callbacks can pause or
            // resume the video.
            this.viewabilityMeasurer.track(this.player.getView());

            this.playFromFile();
        }

        @Override
        public void close() {
            super.close();

            // getView can throw AdViewException when no player exists. That case is only logged,
            // and nothing is collapsed.
            try {
                final View view = this.getView();
                final int curHeight = view.getLayoutParams().height;

                // Stop tracking viewability and stop the video, also when the view is already
                // collapsed.
                if (this.viewabilityMeasurer != null)
                    this.viewabilityMeasurer.stopTracking();
                this.player.stop();

                // Only a view with non-zero height animates.
                if (curHeight != 0) {
                    // Animates the height from its current value down to 0 over 400 ms. Example:
                    // 250 goes through the intermediate values to 0, and each frame writes the
                    // height into the shared params and requests a new layout.
                    ValueAnimator slideAnimator = ValueAnimator.ofInt(curHeight, 0);
                    final ViewGroup.LayoutParams lp = this.getView().getLayoutParams();
                    slideAnimator.setDuration(400).addUpdateListener(animation -> {
                        lp.height = (Integer) animation.getAnimatedValue();
                        view.requestLayout();
                    });

                    slideAnimator.start();

                    return;
                }
            } catch (AdViewException e) {
                Log.e("DIO_SDK", "Player is not defined.");
            }
        }

        @Override
        protected void replaceVideoWithEndcard() {
            // Tracking stops before the endcard replaces the video, so visibility changes no
            // longer pause or resume the player.
            if (this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopTracking();
            }

            super.replaceVideoWithEndcard();
        }

        @Override
        protected void setVideoFeatures() {
            // Both controls default to on if the placement lookup fails.
            boolean showTimer = true;
            boolean soundControl = true;

            try {
                InfeedPlacement placement = (InfeedPlacement)Controller.getInstance().getPlacement(this.getPlacementId());
                showTimer = placement.isShowTimer();
                soundControl = placement.isShowSoundControl();
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            this.player.setFeature("soundControl", soundControl);
            this.player.setFeature("showTimer", showTimer);
            // Continuous play and viewability-driven play are always enabled, whatever the
            // placement says.
            this.player.setFeature("continuous", true);
            this.player.setFeature("viewabilityChange", true);

            this.player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    // When playback completes, the timer text is removed from the player view.
                    InfeedVideo.this.player.getView().removeView(InfeedVideo.this.player.getTimerText());
                }
            });
        }
    }
}
