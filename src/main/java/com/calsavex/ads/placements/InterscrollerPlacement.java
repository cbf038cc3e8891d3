package com.calsavex.ads.placements;

import android.content.Context;
import android.graphics.Color;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.InterscrollerContainer;

/**
 * Interscroller placement settings. For each color, 0 (Color.TRANSPARENT) means "not set", and the
 * getter substitutes a default.
 */
public class InterscrollerPlacement extends Placement implements InlinePlacementInterface {
    public final static String SCROLL_TO_CONTINUE_WITH_CONTENT = "Scroll to continue with content";
    public static final int DEFAULT_HEADER_BACKGROUND_COLOR = Color.parseColor("#202020");
    public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    public static final int DEFAULT_HEADER_COLOR = Color.WHITE;

    /**
     * These fields start at 0, so the getters return the defaults until a nonzero color is set. A
     * fully transparent color therefore cannot be chosen.
     */
    private int backGroundColor;
    private int footerBackgroundColor;
    private int headerBackgroundColor;
    private int footerColor;
    private int headerColor;
    private String headerText;
    private boolean reveal = true;
    private boolean showHeader = true;
    private boolean showTapHint = true;

    public InterscrollerPlacement(String id, String name) {
        super(id, name);
        super.type = AdUnitType.INTERSCROLLER;
    }

    /**
     * The background color of the interscroller
     *
     * @return the background color for the interscroller view
     */
    public int getBackGroundColor() {
        // A stored 0 falls back to Color.BLACK.
        return backGroundColor != 0 ? backGroundColor : DEFAULT_BACKGROUND_COLOR;
    }

    /**
     * The background color of the interscroller footer
     *
     * @return the background color of the footer
     */
    public int getFooterBackgroundColor() {
        // The footer shares the header's default background, #202020.
        return footerBackgroundColor != 0 ? footerBackgroundColor : DEFAULT_HEADER_BACKGROUND_COLOR;
    }

    /** The font color of the interscroller footer
     *
     * @return the font color of the interscroller footer
     */
    public int getFooterColor() {
        // The footer text shares the header's default text color, white.
        return footerColor != 0 ? footerColor : DEFAULT_HEADER_COLOR;
    }

    /**
     * The background color of the interscroller header.
     *
     * @return the background color of the header
     */
    public int getHeaderBackgroundColor() {
        return headerBackgroundColor != 0? headerBackgroundColor : DEFAULT_HEADER_BACKGROUND_COLOR;
    }

    /**
     * The color of the text of the interscroller header.
     *
     * @return the text color of the header
     */
    public int getHeaderColor() {
        return headerColor != 0 ? headerColor : DEFAULT_HEADER_COLOR;
    }

    /** The interscroller header text
     *
     * @return the string that appears on the header
     */
    public String getHeaderText() {
        // Falls back to the "Scroll to continue with content" text while no valid header text has
        // been stored.
        return headerText != null ? headerText : SCROLL_TO_CONTINUE_WITH_CONTENT;
    }


    /**
     * Whether the ad content is revealed. Default value is true.
     *
     * @return the flag to reveal or hide the ad content
     */
    public boolean isReveal() {
        // InterScrollWebViewListener decides through isReveal whether the ad view is translated
        // along with the header, or only the header moves.
        return reveal;
    }

    /** Whether the header is shown. Default value is true.
     *
     * @return the flag which indicates if the header should be shown
     */
    public boolean isShowHeader() {
        return showHeader;
    }

    /**
     * Set the background color of the interscroller.
     *
     * @param backGroundColor the background color of the interscroller view
     */
    public void setBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /**
     *
     * The background color of the interscroller footer
     *
     * @param footerBackgroundColor the background color of the footer
     */
    public void setFooterBackgroundColor(int footerBackgroundColor) {
        this.footerBackgroundColor = footerBackgroundColor;
    }

    /**
     * Set the color of the interscroller footer text
     *
     * @param footerColor the color of the interscroller footer
     */
    public void setFooterColor(int footerColor) {
        this.footerColor = footerColor;
    }

    /**
     * Set the background color of the interscroller header.
     *
     * @param headerBackgroundColor the background color of the header
     */
    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    /**
     * The color of the text of the interscroller header.
     *
     * @param headerColor the header text color
     */
    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    /**
     * The interscroller header text. Ignored if null or longer than 40 characters.
     *
     * @param headerText the text in the header.
     */
    public void setHeaderText(String headerText) {
        // A rejected value keeps the previously stored text rather than resetting it. Exactly 40
        // characters is accepted.
        if (headerText != null && headerText.length() <= 40) {
            this.headerText = headerText;
        }
    }

    /**
     * Whether to reveal the ad content. Default value is true.
     *
     * @param reveal The flag to reveal or hide the ad content
     */
    public void setReveal(boolean reveal) {
        this.reveal = reveal;
    }

    /**
     * Whether to show/hide the header of the interscroller. By default it is shown.
     *
     * @param showHeader boolean which indicates if the header should be shown
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Whether to show/hide the tap hint of the interscroller. By default it is shown.
     *
     * @param showTapHint boolean which indicates if the tap hint should be shown
     */
    public void setShowTapHint(boolean showTapHint) {
        this.showTapHint = showTapHint;
    }

    /**
     * Whether to show/hide the tap hint of the interscroller. By default it is shown.
     *
     * @return boolean which indicates if the tap hint should be shown
     */
    public boolean isShowTapHint() {
        return showTapHint;
    }

    /**
     *
     * Get an interscroller container for native use
     *
     *
     * @param context  The context
     * @param adRequestId  The ad request id
     * @return the container with the ad
     */
    @Override
    public InterscrollerContainer getContainer(Context context, String adRequestId) {
        // The context parameter is not used. Unlike the other inline placements, the container is
        // built from the placement and request id alone.
        return new InterscrollerContainer(this, adRequestId);
    }

    /**
     * Loads an interscroller from an ORTB response.
     *
     * @param requestBody the ORTB response body.
     * @param handler OnORTBLoadListener implementation to get the callback when the ad is ready.
     */
    public void loadInterscrollerFromORTB(String requestBody, OnORTBLoadListener handler) {
         newORTBRequest(requestBody, handler);
    }
}
