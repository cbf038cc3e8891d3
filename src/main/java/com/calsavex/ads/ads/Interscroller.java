/*
 * Builds interscroller ad units and the overlay views they stack on the ad: a header strip, a
 * footer strip, a thin bottom progress bar and a tap hint. createAdUnit picks the HTML or video
 * unit from the JSON "subtype". Each unit looks up its placement through Controller by id for
 * colours, text and flags, and falls back to fixed defaults when that lookup throws
 * DioSdkException. During render each unit attaches the header, and also the footer when its dwell
 * time is above zero. It also hooks a ViewabilityMeasurer whose listener marks the impression once
 * the reported percentage reaches impTrackingInView.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsavex.ads.Controller;
import com.calsavex.ads.R;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.CustomVideoView;
import com.calsavex.ads.ads.components.SafeWebView;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.placements.InterscrollerPlacement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static factories build views with the application context from Controller and size them in
 * dp, converted through getPxToDp.
 */
public class Interscroller {
    public static final String TAP_TO_LEARN_MORE = "Tap to Learn More";
    /**
     * In dp; it also serves as the translation Z of the footer and progress bar, so they draw
     * above siblings with a lower Z.
     */
    public static final int FOOTER_HEIGHT = 28;
    /**
     * In dp; it is used as the header container height and as the top margin that pushes ad
     * content below the header.
     */
    public static final int HEADER_HEIGHT = 28;
    /**
     * TextView.setTextSize(float) reads this as scaled pixels (sp), unlike the dp values around
     * it.
     */
    public static final int HEADER_TEXT_SIZE = 14;
    /**
     * Applied to all four sides of the header, footer and tap-hint labels after conversion to
     * pixels.
     */
    public static final int HEADER_TEXT_PADDING = 5;
    public static final String TAG = "Interscroller";


    /**
     * Builds the header strip: a fixed-height container holding a LinearLayout that holds one bold
     * centred label. When dwell is set, the default text becomes "Sponsored" and the strip
     * swallows all touches.
     */
    private static RelativeLayout createHeaderLayout(String placementId, boolean dwell) {
        Context context = Controller.getInstance().getContext().getApplicationContext();

        // These defaults survive only when the placement lookup throws DioSdkException; otherwise
        // every value comes from the placement.
        boolean showHeader = true;
        int headerColor = Color.WHITE;
        int headerBackgroundColor = InterscrollerPlacement.DEFAULT_HEADER_BACKGROUND_COLOR;
        String headerText = InterscrollerPlacement.SCROLL_TO_CONTINUE_WITH_CONTENT;
        try {
            InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance()
                    .getPlacement(placementId);

            showHeader = interscrollerPlacement.isShowHeader();
            headerColor = interscrollerPlacement.getHeaderColor();
            headerBackgroundColor = interscrollerPlacement.getHeaderBackgroundColor();
            headerText = interscrollerPlacement.getHeaderText();
        } catch (DioSdkException e) {
            e.printStackTrace();
        }
        // Only the default text is replaced in dwell mode, so a custom header text from the
        // placement is kept as is.
        if (dwell) {
            if (headerText.equals(InterscrollerPlacement.SCROLL_TO_CONTINUE_WITH_CONTENT)) {
                headerText = "Sponsored";
            }
        }

        RelativeLayout headerContainer = new RelativeLayout(context);
        headerContainer.setBackgroundColor(Color.TRANSPARENT);
        headerContainer.setPadding(0, 0, 0, 0);
        // The height is HEADER_HEIGHT dp in pixels, for example 28 dp at density 2.0 gives 56 px.
        // Gravity.TOP only has effect when the parent is a FrameLayout.
        FrameLayout.LayoutParams headerContainerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getPxToDp(HEADER_HEIGHT)
        );
        headerContainerLayoutParams.gravity = Gravity.TOP;
        headerContainer.setLayoutParams(headerContainerLayoutParams);

        TextView headerTextView = new TextView(context);
        headerTextView.setText(headerText);
        headerTextView.setTextSize(HEADER_TEXT_SIZE);
        headerTextView.setTypeface(null, Typeface.BOLD);
        headerTextView.setPadding(
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING)
        );
        headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTextView.setTextColor(headerColor);
        headerTextView.setBackgroundColor(headerBackgroundColor);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerTextView.setLayoutParams(textLayoutParams);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);
        headerLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        headerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.addView(headerTextView);

        headerContainer.addView(headerLayout);

        // The header is hidden rather than left out, so getHeaderLayout still returns a view after
        // render when the placement hides it.
        if (!showHeader)    {
            headerContainer.setVisibility(View.GONE);
        }

        // The touch listener returns true, so the header consumes every touch and touches never
        // reach views beneath it. The empty click listener also marks the view clickable.
        if (dwell)  {
            headerContainer.setOnTouchListener((v, event) -> true);
            headerContainer.setOnClickListener(v -> {});
        }

        return headerContainer;
    }

    /**
     * Takes a dp value and returns pixels using the Controller context's display metrics. The int
     * cast truncates toward zero, for example 5 dp at density 1.5 gives 7.5, then 7.
     */
    public static int getPxToDp(int dp)    {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Controller.getInstance().getContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * Builds a white, 4 dp horizontal progress bar aligned to the bottom of a RelativeLayout
     * parent. It starts at 0 and hidden; each ad's addProgressBar attaches it and returns it to
     * the caller.
     */
    public static ProgressBar initProgressBar() {
        Context context = Controller.getInstance().getContext().getApplicationContext();
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.height = getPxToDp(4);
        progressBar.setLayoutParams(params);
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        // The same Z as the footer keeps the bar from being drawn under ad content with lower
        // elevation.
        ViewCompat.setTranslationZ(progressBar, getPxToDp(FOOTER_HEIGHT));

        progressBar.setVisibility(View.GONE);

        return progressBar;
    }

    /**
     * Returns null for any other subtype, including a missing field, since optString gives an
     * empty string then. Callers must handle null.
     */
    static AdUnit createAdUnit(JSONObject adUnitJsonObject) {
        switch (adUnitJsonObject.optString("subtype")) {
            case "video":
                return new InterscrollerVideoAd(adUnitJsonObject);
            case "html":
                return new InterscrollerDisplayAd(adUnitJsonObject);
            default:
                return null;
        }
    }

    /**
     * Footer text is fixed. Only its two colours come from the placement.
     */
    private static RelativeLayout createFooterLayout(String placementId) {
        Context context = Controller.getInstance().getContext().getApplicationContext();

        int footerColor = Color.WHITE;
        // On lookup failure the footer background falls back to the header's default background
        // colour.
        int footerBackgroundColor = InterscrollerPlacement.DEFAULT_HEADER_BACKGROUND_COLOR;
        try {
            InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance().getPlacement(placementId);

            footerColor = interscrollerPlacement.getFooterColor();
            footerBackgroundColor = interscrollerPlacement.getFooterBackgroundColor();
        } catch (DioSdkException e) {
            e.printStackTrace();
        }
        String footerText = InterscrollerPlacement.SCROLL_TO_CONTINUE_WITH_CONTENT;

        RelativeLayout footerContainer = new RelativeLayout(context);
        footerContainer.setBackgroundColor(Color.TRANSPARENT);
        footerContainer.setPadding(0, 0, 0, 0);
        // ALIGN_PARENT_BOTTOM only applies when the footer's parent is a RelativeLayout.
        RelativeLayout.LayoutParams footerContainerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getPxToDp(FOOTER_HEIGHT)
        );
        footerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerContainer.setLayoutParams(footerContainerLayoutParams);

        TextView footerTextView = new TextView(context);
        footerTextView.setText(footerText);
        footerTextView.setTextSize(HEADER_TEXT_SIZE);
        footerTextView.setTypeface(null, Typeface.BOLD);
        footerTextView.setPadding(
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING)
        );
        footerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerTextView.setTextColor(footerColor);
        footerTextView.setBackgroundColor(footerBackgroundColor);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        footerTextView.setLayoutParams(textLayoutParams);

        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setBackgroundColor(Color.TRANSPARENT);
        footerLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.addView(footerTextView);

        footerContainer.addView(footerLayout);
        // The footer starts hidden and shifted down by its own height, just below its slot.
        // Showing it in place takes both a visibility change and a reset of translationY.
        ViewCompat.setTranslationZ(footerContainer, getPxToDp(FOOTER_HEIGHT));
        footerContainer.setTranslationY(getPxToDp(FOOTER_HEIGHT));
        footerContainer.setVisibility(View.GONE);

        return footerContainer;
    }

    /**
     * Builds a bottom-aligned overlay: a 125 dp band with a gray gradient background holding a
     * half-transparent row with the tap icon and label. The band carries a fixed id so the caller
     * can find it and attach the click action.
     */
    private static RelativeLayout createTapToLearnMoreLayout() {
        Context context = Controller.getInstance().getContext().getApplicationContext();

        RelativeLayout tapToLearnMoreContainer = new RelativeLayout(context);
        tapToLearnMoreContainer.setBackgroundColor(Color.TRANSPARENT);
        tapToLearnMoreContainer.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams tapToLearnMoreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        tapToLearnMoreParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tapToLearnMoreContainer.setLayoutParams(tapToLearnMoreParams);

        LinearLayout tapToLearnMore = new LinearLayout(context);
        // The video unit's render looks the band up by this id to set its click listener; changing
        // it breaks that lookup.
        tapToLearnMore.setId(R.string.tapToLearnMoreLayout);
        tapToLearnMore.setOrientation(LinearLayout.HORIZONTAL);
        tapToLearnMore.setGravity(Gravity.CENTER_HORIZONTAL);
        tapToLearnMore.setBackground(ContextCompat.getDrawable(Controller.getInstance().getContext(), R.drawable.gray_gradient));
        // The side padding of 5 is in raw pixels, while the 60 dp top padding pushes the row
        // toward the bottom of the band.
        tapToLearnMore.setPadding(5, getPxToDp(60), 5, 0);
        tapToLearnMoreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getPxToDp(125)
        );
        tapToLearnMoreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tapToLearnMore.setLayoutParams(tapToLearnMoreParams);

        ImageView tapToLearnMoreImage = new ImageView(context);
        tapToLearnMoreImage.setImageResource(R.drawable.ic_tap);
        tapToLearnMoreImage.setBackgroundColor(Color.TRANSPARENT);

        TextView tapToLearnMoreText = new TextView(context);
        tapToLearnMoreText.setText(TAP_TO_LEARN_MORE);
        tapToLearnMoreText.setTextSize(15);
        tapToLearnMoreText.setTypeface(null, Typeface.BOLD);
        tapToLearnMoreText.setPadding(
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING),
                getPxToDp(HEADER_TEXT_PADDING)
        );
        tapToLearnMoreText.setGravity(Gravity.START);
        tapToLearnMoreText.setTextColor(Color.WHITE);
        tapToLearnMoreText.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout tapToLearnMoreRow = new LinearLayout(context);
        // The alpha on the row applies to both the icon and the label together.
        tapToLearnMoreRow.setAlpha(0.5f);
        tapToLearnMoreRow.addView(tapToLearnMoreImage);
        tapToLearnMoreRow.addView(tapToLearnMoreText);

        tapToLearnMore.addView(tapToLearnMoreRow);

        tapToLearnMoreContainer.addView(tapToLearnMore);

        return tapToLearnMoreContainer;
    }

    /**
     * HTML interscroller: it renders the web view via the inherited renderComponents, then adds
     * the header and, in dwell mode, the footer. Viewability tracking starts when the container
     * opens, and close destroys the web view on the main thread.
     */
    public static class InterscrollerDisplayAd extends HtmlAd implements InterscrollerAdInterface {
        /**
         * Both scaled branches of adjustLayoutSize keep the web view's width divided by its height
         * at this value.
         */
        public static final double BASE_ASPECT_RATIO = 0.6666;
        private RelativeLayout headerLayout;
        private RelativeLayout footerLayout;
        /**
         * There is one measurer per ad, created in the constructor. Tracking begins on the first
         * container open before impression and ends in close.
         */
        private final ViewabilityMeasurer viewabilityMeasurer;
        /**
         * Taken from the JSON "dwellTime", default 0; any value above zero puts the ad in dwell
         * mode, and disableDwell sets it back to 0.
         */
        protected int dwellTime;
        /**
         * Both flags are read once in the constructor from the placement and never change
         * afterwards in this class.
         */
        private boolean reveal;
        private boolean headerShown;


        public InterscrollerDisplayAd(JSONObject rootObject) {
            super(rootObject);
            adUnitType = AdUnitType.INTERSCROLLER;
            this.viewabilityMeasurer = new ViewabilityMeasurer(10);

            this.dwellTime = rootObject.optInt("dwellTime", 0);

            try {
                InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance()
                        .getPlacement(this.placementId);
                this.reveal = interscrollerPlacement.isReveal();
                this.headerShown = interscrollerPlacement.isShowHeader();
            } catch (DioSdkException e) {
                // If the placement cannot be fetched, the ad reveals and shows its header by
                // default.
                this.reveal = true;
                this.headerShown = true;
            }
        }

        @Override
        public ProgressBar addProgressBar() {
            ProgressBar progressBar = Interscroller.initProgressBar();

            // The bar goes into the container's layout, so the container must already exist when
            // this is called.
            container.getLayout().addView(progressBar);

            return progressBar;
        }

        @Override
        public void adjustLayoutSize(int containerHeight, int containerWidth, boolean landscape) {
            int headerHeight = 0;
            // With the header hidden, headerHeight stays 0, so every top margin below is 0.
            if (showHeader())   {
                headerHeight = HEADER_HEIGHT;
            }
            FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            // The aspect-ratio boxes apply only when the ad asks to scale to its size or the
            // screen is landscape; otherwise the web view fills the parent.
            if (scaleWebViewToAd == 1 || landscape) {
                // For example, a container 360 high and 720 wide has a ratio of 0.5, below 0.6666.
                // With a 28 px header, height becomes 360 - 28 = 332 and width becomes
                // (int) (0.6666 * 332) = 221. A zero container width turns the ratio into Infinity
                // or NaN, which fails this test and falls into the else branch.
                if (((double) containerHeight / (double) containerWidth) < BASE_ASPECT_RATIO) {
                    webViewLayoutParams.height = containerHeight - getPxToDp(headerHeight);
                    webViewLayoutParams.width = (int) (BASE_ASPECT_RATIO * webViewLayoutParams.height);
                    webViewLayoutParams.topMargin = getPxToDp(headerHeight);
                    webViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    // For example, a container width of 400 gives (int) (400 / 0.6666) = 600. The
                    // header margin uses headerHeight / 2 in integer dp, so 28 gives 14 dp before
                    // conversion.
                    webViewLayoutParams.height = (int) ((double) containerWidth / BASE_ASPECT_RATIO);
                    webViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    webViewLayoutParams.topMargin = getPxToDp(headerHeight / 2);
                    webViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                }
                webView.setLayoutParams(webViewLayoutParams);
            } else {
                // The web view fills the parent, but its top edge is pushed down by the full
                // header height so the header does not cover it.
                webViewLayoutParams.topMargin = getPxToDp(headerHeight);
                webViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                webViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(webViewLayoutParams);
            }
            collectAndTriggerEvent(getViewablityMeasurer().getLastViewability());
        }

        @Override
        public void close() {
            super.close();

            // Both the collapse to zero height and stopTracking depend on this check; a view
            // without layout params skips both.
            if (this.getView() != null && this.getView().getLayoutParams() != null) {
                this.getView().getLayoutParams().height = 0;
                this.getView().requestLayout();
                if (this.viewabilityMeasurer != null) {
                    this.viewabilityMeasurer.stopTracking();
                }
            }

            if (this.webView != null) {
                // WebView must be used on the UI thread, so destroy runs directly only on the main
                // looper and is posted there otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        webView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The posted runnable reads the webView field when it runs, and unlike the
                    // direct path it does not catch exceptions from destroy.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            webView.destroy();
                        }
                    });
                }
            }
        }

        @Override
        public void disableDwell() {
            this.dwellTime = 0;
        }

        public Container getContainer() {
            return this.container;
        }

        @Override
        public RelativeLayout getFooterLayout() {
            return this.footerLayout;
        }

        @Override
        public RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        @Override
        public int getHeight() {
            // A zero height falls back to 480 and, in getWidth, a zero width to 320; other values,
            // negative ones included, pass through.
            return height == 0 ? 480 : height;
        }

        @Override
        public int getHoldPeriod() {
            return this.dwellTime;
        }

        @Override
        public View getView() {
            return this.container.getLayout();
        }

        @Override
        public ViewabilityMeasurer getViewablityMeasurer() {
            return this.viewabilityMeasurer;
        }

        @Override
        public int getWidth() {
            return width == 0 ? 320 : width;
        }

        @Override
        public boolean isDwell() {
            // Negative JSON values count as no dwell, the same as 0.
            return this.dwellTime > 0;
        }

        @Override
        public boolean isReadyToPlay(Context context) {
            return SafeWebView.isWebViewPackageExisted(context);
        }

        @Override
        public boolean isReveal() {
            return reveal;
        }

        @Override
        public void openUri(Uri uri) {
            // When the inherited disableFalseClick flag is set, opening the URI is dropped here
            // without any fallback.
            if (disableFalseClick) {
                return;
            }

            super.openUri(uri);
        }

        @Override
        public void render(Context context) {
            this.context = new WeakReference<>(context);
            renderComponents();

            this.beenRendered = true;

            this.container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    // The setup below runs on an open only while no impression has been recorded.
                    if (!impressed) {
                        setOmAdSession(webView, null);
                        viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                            // This starts at 0, and zero percentages are skipped, so repeats are
                            // filtered. For example, reports of 40, 40, 0, 60 trigger events only
                            // for 40 and 60.
                            int lastViewability;

                            @Override
                            public void onViewabilityChange(int percentage, ViewabilityMeasurer.POSITION position) {
                                if (percentage != 0 && lastViewability != percentage) {
                                    lastViewability = percentage;

                                    collectAndTriggerEvent(percentage);

                                    triggerEvent("viewabilityPosition", new JSONArray().put(percentage).put(position));

                                    // The impression is marked once the percentage reaches the
                                    // threshold; the MRC check gets 1000 here, where the video
                                    // unit passes MRC_VIDEO_VIEWABLE_DURATION.
                                    if (percentage >= impTrackingInView && !impressed) {
                                        markImpressed();
                                        registerMRCImpression(viewabilityMeasurer, 1000);
                                    }
                                }
                            }
                        });
                        viewabilityMeasurer.track(getView());
                    }
                }
            });

            RelativeLayout.LayoutParams scrollerlayoutParams;
            // Params of another type throw ClassCastException and are replaced with full-size
            // RelativeLayout params.
            try {
                scrollerlayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            } catch (Exception e) {
                scrollerlayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            }

            scrollerlayoutParams.setMargins(0, 0, 0, 0);
            scrollerlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scrollerlayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adLayout.setLayoutParams(scrollerlayoutParams);

            // If the placement lookup fails, adLayout keeps whatever background it already had.
            try {
                InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance().getPlacement(placementId);
                int bgColor = interscrollerPlacement.getBackGroundColor();
                adLayout.setBackgroundColor(bgColor);
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            // Adding the header at the current child count puts it after all existing children, so
            // it draws over the web view.
            headerLayout = createHeaderLayout(getPlacementId(), isDwell());
            adLayout.addView(headerLayout, adLayout.getChildCount());

            // In dwell mode the footer goes into the container's layout, not into adLayout beside
            // the header.
            if (isDwell()) {
                footerLayout = createFooterLayout(getPlacementId());
                container.getLayout().addView(footerLayout);
            }
        }

        @Override
        protected void scaleWebView() {
            if (scaleWebViewToAd == 1) {
                int height = getHeight();
                if (height >= 0) {
                    webView.setInitialScale(height);
                }
            }
        }

        public boolean showHeader() {
            return headerShown;
        }

        @Override
        public void setupContainerFeatures() {}

        @Override
        public void useCustomClose(boolean use) {}
    }

    /**
     * Video interscroller: render adjusts the video view for the header, starts viewability
     * tracking that plays or pauses the player, and stacks the tap hint, footer and header on the
     * player view. It ends by starting playback from the file. When playback finishes,
     * replaceVideoWithEndcard swaps every child except the header for a fading end card.
     */
    public static class InterscrollerVideoAd extends VideoAd implements InterscrollerAdInterface {
        private RelativeLayout headerLayout;
        private RelativeLayout footerLayout;
        private final ViewabilityMeasurer viewabilityMeasurer;
        /**
         * Read from JSON "dwellTime" with default 0. The value is private here, unlike the HTML
         * unit's protected field.
         */
        private int dwellTime;
        private boolean reveal;
        private boolean headerShown;

        public InterscrollerVideoAd(JSONObject rootObject) {
            super(rootObject);
            this.adUnitType = AdUnitType.INTERSCROLLER;
            this.viewabilityMeasurer = new ViewabilityMeasurer(10);

            this.dwellTime = rootObject.optInt("dwellTime", 0);

            try {
                InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) Controller.getInstance()
                        .getPlacement(this.placementId);
                this.reveal = interscrollerPlacement.isReveal();
                this.headerShown = interscrollerPlacement.isShowHeader();
            } catch (DioSdkException e) {
                this.reveal = true;
                this.headerShown = true;
            }
        }

        @Override
        public ProgressBar addProgressBar() {
            ProgressBar progressBar = Interscroller.initProgressBar();

            // The player view is a RelativeLayout, so the bar's ALIGN_PARENT_BOTTOM rule pins it
            // to the bottom of the video.
            player.getView().addView(progressBar);

            return progressBar;
        }

        @Override
        public void close() {
            super.close();

            // Unlike the HTML unit, tracking stops regardless of the view's layout params.
            if (this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopTracking();
            }
        }

        @Override
        public void disableDwell() {
            this.dwellTime = 0;
        }

        @Override
        public RelativeLayout getFooterLayout() {
            return this.footerLayout;
        }

        @Override
        public RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        @Override
        public int getHeight() {
            return height == 0 ? 480 : height;
        }

        @Override
        public int getHoldPeriod() {
            return this.dwellTime;
        }

        @Override
        public ViewabilityMeasurer getViewablityMeasurer() {
            return this.viewabilityMeasurer;
        }

        @Override
        public int getWidth() {
            return width == 0 ? 320 : width;
        }

        @Override
        protected void handleVideoPlayerError() {
            close();
            player.getView().removeAllViews();
            player.getView().setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        @Override
        public boolean isDwell() {
            return this.dwellTime > 0;
        }

        @Override
        public boolean isReadyToPlay(Context context) {
            // Always reports ready, with no check of the file or the player.
            return true;
        }

        @Override
        public boolean isReveal() {
            return reveal;
        }

        @Override
        public void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);

            if (this.headerShown) {
                RelativeLayout.LayoutParams layoutParams;
                CustomVideoView videoView = this.player.getVideoView();
                try {
                    layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                } catch (Exception e) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                // Two shifts combine: a top margin of the full header height and a translation of
                // half of it. At density 2.0, for example, the margin is 56 px and the translation
                // 56 / 2 = 28 px, by integer division.
                layoutParams.topMargin = getPxToDp(HEADER_HEIGHT);
                videoView.setTranslationY(getPxToDp(HEADER_HEIGHT) / 2);
                videoView.setLayoutParams(layoutParams);
            }

            this.beenRendered = true;

            viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                @Override
                public void onViewabilityChange(int percentage, ViewabilityMeasurer.POSITION position) {
                    // Play and pause follow a fixed 50 percent threshold, separate from the
                    // impression threshold impTrackingInView. The player resumes only if it is
                    // both not playing and ready.
                    boolean visible = percentage >= 50;
                    player.setVisible(visible);

                    if (visible) {
                        if (!player.isPlaying() && player.isReadyToPlay()) {
                            player.resume();
                        }
                    } else {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    }

                    // This listener has no zero or repeat filter, so the impression guard relies
                    // on the impressed flag alone.
                    if (!impressed && percentage >= impTrackingInView) {
                        markImpressed();
                        registerMRCImpression(viewabilityMeasurer, MRC_VIDEO_VIEWABLE_DURATION);
                    }
                }
            });
            viewabilityMeasurer.track(player.getView());

            // The hint is read from the placement on each call and defaults to shown when the
            // lookup fails.
            if (showTapHint()) {
                RelativeLayout tapToLearnMoreLayout = createTapToLearnMoreLayout();
                player.getView().addView(tapToLearnMoreLayout, player.getView().getChildCount());
                // The hint is moved down by the header height and given a Z of 10 raw pixels, so
                // it draws above the video.
                tapToLearnMoreLayout.setTranslationY(getPxToDp(HEADER_HEIGHT));
                tapToLearnMoreLayout.setTranslationZ(10);
                LinearLayout tapToLearnMoreContainer = tapToLearnMoreLayout.findViewById(R.string.tapToLearnMoreLayout);

                // findViewById returns null if the band's id is not found, and then the hint shows
                // but does nothing on click.
                if (tapToLearnMoreContainer != null) {
                    tapToLearnMoreContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redirect(clickUrl);
                        }
                    });
                }
            }

            // The footer is added before the header so that the header stays the last child and
            // draws over it.
            if (isDwell()) {
                this.footerLayout = createFooterLayout(getPlacementId());
                player.getView().addView(footerLayout, player.getView().getChildCount());
            }
            headerLayout = createHeaderLayout(getPlacementId(), isDwell());
            player.getView().addView(headerLayout, player.getView().getChildCount());

            player.getView().setBackgroundColor(Color.BLACK);
            playFromFile();
        }

        @Override
        protected void replaceVideoWithEndcard() {
            if (viewabilityMeasurer != null) {
                viewabilityMeasurer.stopTracking();
            }

            RelativeLayout playerContainer = player.getView();

            // Children to remove are collected first, because removing while indexing would shift
            // later children down. For example, with [video, footer, header], removing index 0 in
            // the loop moves the footer to index 0, and i = 1 would then skip it.
            List<View> viewsToRemove = new ArrayList<>();

            for (int i = 0; i < playerContainer.getChildCount(); i++) {
                View childView = playerContainer.getChildAt(i);

                if (childView != getHeaderLayout()) {
                    viewsToRemove.add(childView);
                }
            }

            for (View view : viewsToRemove) {
                playerContainer.removeView(view);
            }

            // After release, this MediaPlayer instance can no longer be used for playback.
            player.getMediaPlayer().release();

            View endCardView = createEndcardView();
            // Without a header, the end card keeps whatever layout params createEndcardView gave
            // it.
            if (this.headerShown) {
                RelativeLayout.LayoutParams endcardParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                endcardParams.topMargin = getPxToDp(HEADER_HEIGHT);
                endCardView.setLayoutParams(endcardParams);
            }

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The end card goes in at index 0, under the kept header, and fades in
            // over 1000 ms.
            new Handler().post(() -> {
                final Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
                fadeInAnimation.setDuration(1000);
                endCardView.setAnimation(fadeInAnimation);
                playerContainer.addView(endCardView, 0);
            });
        }

        @Override
        protected void setVideoFeatures() {
            boolean showSoundControl;
            try {
                showSoundControl = Controller.getInstance().getPlacement(getPlacementId())
                        .isShowSoundControl();
            } catch (DioSdkException e) {
                e.printStackTrace();
                showSoundControl = true;
            }

            player.setFeature("soundControl", showSoundControl);
            player.setFeature("interscrollerStyle", true);
            player.setFeature("showTimer", false);
            player.setFeature("continuous", true);
            player.setFeature("viewabilityChange", true);
        }

        public boolean showHeader() {
            return headerShown;
        }

        public boolean showTapHint() {
            try {
                return ((InterscrollerPlacement) Controller.getInstance().getPlacement(getPlacementId())).isShowTapHint();
            } catch (DioSdkException e) {
                e.printStackTrace();
                return true;
            }
        }

        @Override
        public void adjustLayoutSize(int containerHeight, int containerWidth, boolean landscape) {
        }
    }
}
