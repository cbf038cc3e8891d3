/*
 * Holds the styling and text settings for a headline ad placement and builds its container. Every
 * color except the swipe-off line comes in an Infeed variant and a Headline variant. Colors are
 * stored as nullable Integer, so an unset color is returned as null rather than as a default. The
 * texts, the advertiser flag and the duration start with fixed defaults instead.
 */
package com.calsavex.ads.placements;

import android.content.Context;
import android.graphics.Color;

import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.containers.HeadlineContainer;

public class HeadlinePlacement extends Placement implements InlinePlacementInterface {
    public static final String DEFAULT_BUTTON_TEXT = "Learn More";
    /**
     * Both are parsed once when the class loads. No code in this class reads them, and its color
     * getters still return null until a setter runs.
     */
    public static final int DEFAULT_INFEED_MODE_BACKGROUND_COLOR = Color.parseColor("#9B9898");
    public static final int DEFAULT_HEADLINE_MODE_BACKGROUND_COLOR = Color.parseColor("#4D4A4A");

    /**
     * Every color field stays null until its setter is called, so a caller must check the getter
     * result for null before unboxing it.
     */
    private Integer titleInfeedColor;
    private Integer titleHeadlineColor;
    private Integer advertiserNameInfeedColor;
    private Integer advertiserNameHeadlineColor;
    private Integer backgroundInfeedColor;
    private Integer backgroundHeadlineColor;
    private Integer buttonBackgroundInfeedColor;
    private Integer buttonBackgroundHeadlineColor;
    private Integer buttonTextInfeedColor;
    private Integer buttonTextHeadlineColor;
    private Integer buttonContourInfeedColor;
    private Integer buttonContourHeadlineColor;
    private Integer swipeOffLineColor;
    /**
     * Unlike the colors, the title, button text, advertiser flag and duration start with non-null
     * defaults. The title default comes from the base class.
     */
    private String titleText = DEFAULT_TITLE_TEXT;
    private String buttonText = DEFAULT_BUTTON_TEXT;
    private boolean showAdvertiser = true;
    /**
     * Kept as a primitive int. No unit or range is enforced anywhere here.
     */
    private int headlineModeDuration = 10;

    public HeadlinePlacement(String id, String name) {
        super(id, name);
        super.type = AdUnitType.HEADLINE;
    }

    /**
     * Each color getter returns the stored Integer as is, which is null when the matching setter
     * has never been called.
     */
    public Integer getAdvertiserNameHeadlineColor() {
        return advertiserNameHeadlineColor;
    }

    public Integer getAdvertiserNameInfeedColor() {
        return advertiserNameInfeedColor;
    }

    public Integer getBackgroundHeadlineColor() {
        return backgroundHeadlineColor;
    }

    public Integer getBackgroundInfeedColor() {
        return backgroundInfeedColor;
    }

    public Integer getButtonBackgroundHeadlineColor() {
        return buttonBackgroundHeadlineColor;
    }

    public Integer getButtonBackgroundInfeedColor() {
        return buttonBackgroundInfeedColor;
    }

    public Integer getButtonContourHeadlineColor() {
        return buttonContourHeadlineColor;
    }

    public Integer getButtonContourInfeedColor() {
        return buttonContourInfeedColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public Integer getButtonTextHeadlineColor() {
        return buttonTextHeadlineColor;
    }

    public Integer getButtonTextInfeedColor() {
        return buttonTextInfeedColor;
    }

    /**
     * Boxes the primitive field, so unlike the color getters this one never returns null.
     */
    public Integer getHeadlineModeDuration() {
        return headlineModeDuration;
    }

    public Integer getSwipeOffLineColor() {
        return swipeOffLineColor;
    }

    public Integer getTitleHeadlineColor() {
        return titleHeadlineColor;
    }

    public Integer getTitleInfeedColor() {
        return titleInfeedColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isShowAdvertiser() {
        return showAdvertiser;
    }

    /**
     * Runs the shared ORTB flow in the base class. The request is registered with this placement
     * only after it initialises from the body, and the listener gets the ad or a DIOError.
     */
    public void loadHeadlineFromORTB(String requestBody, OnORTBLoadListener listener) {
        newORTBRequest(requestBody, listener);
    }

    /**
     * Color setters take a primitive int, so once a color is set it cannot be cleared back to
     * null.
     */
    public void setAdvertiserNameHeadlineColor(int advertiserNameHeadlineColor) {
        this.advertiserNameHeadlineColor = advertiserNameHeadlineColor;
    }

    public void setAdvertiserNameInfeedColor(int advertiserNameInfeedColor) {
        this.advertiserNameInfeedColor = advertiserNameInfeedColor;
    }

    public void setBackgroundHeadlineColor(int backgroundHeadlineColor) {
        this.backgroundHeadlineColor = backgroundHeadlineColor;
    }

    public void setBackgroundInfeedColor(int backgroundInfeedColor) {
        this.backgroundInfeedColor = backgroundInfeedColor;
    }

    public void setButtonBackgroundHeadlineColor(int buttonBackgroundHeadlineColor) {
        this.buttonBackgroundHeadlineColor = buttonBackgroundHeadlineColor;
    }

    public void setButtonBackgroundInfeedColor(int buttonBackgroundInfeedColor) {
        this.buttonBackgroundInfeedColor = buttonBackgroundInfeedColor;
    }

    public void setButtonContourHeadlineColor(int buttonContourHeadlineColor) {
        this.buttonContourHeadlineColor = buttonContourHeadlineColor;
    }

    public void setButtonContourInfeedColor(int buttonContourInfeedColor) {
        this.buttonContourInfeedColor = buttonContourInfeedColor;
    }

    /**
     * There is no null check: passing null replaces the default, and getButtonText then returns
     * null.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonTextHeadlineColor(int buttonTextHeadlineColor) {
        this.buttonTextHeadlineColor = buttonTextHeadlineColor;
    }

    public void setButtonTextInfeedColor(int buttonTextInfeedColor) {
        this.buttonTextInfeedColor = buttonTextInfeedColor;
    }

    /**
     * Any int is accepted, including zero and negative values.
     */
    public void setHeadlineModeDuration(int headlineModeDuration) {
        this.headlineModeDuration = headlineModeDuration;
    }

    public void setShowAdvertiser(boolean showAdvertiser) {
        this.showAdvertiser = showAdvertiser;
    }

    public void setSwipeOffLineColor(int swipeOffLineColor) {
        this.swipeOffLineColor = swipeOffLineColor;
    }

    public void setTitleHeadlineColor(int titleHeadlineColor) {
        this.titleHeadlineColor = titleHeadlineColor;
    }

    public void setTitleInfeedColor(int titleInfeedColor) {
        this.titleInfeedColor = titleInfeedColor;
    }

    /**
     * As with the button text, a null argument replaces the default title with null.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    public HeadlineContainer getContainer(Context context, String adRequestId) {
        return new HeadlineContainer(context, this, adRequestId);
    }
}
