package com.startapp.android.bubblebar.config.themes;

/**
 * Supplies colors and drawable ids for the bubble bar. Subclasses define everything except the
 * main color.
 */
public abstract class BubbleBarTheme {

    private int mainColor;

    /**
     * Sets the main color once; it has no setter.
     */
    public BubbleBarTheme(int mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Final, so no theme can override the color given at construction.
     */
    public final int getMainColor() {
        return mainColor;
    }

    // The BackGround color of the content items
    public abstract int getBackgroundColor();

    // The Title color  of items
    public abstract int getMainTextColor();

    // The color of items description / second line
    public abstract int getSecondaryTextColor();

    // The top bar of the soda view - background color
    public abstract int getToolbarColor();

    // The resource of the background for the container of the "soda"
    public abstract int getSodaMessageBGResource();

    // The resource of the background of the soda bubble
    public abstract int getSodaBubbleBGResource();

    // The resource of the "clear message" button
    public abstract int getClearMsgBtnResource();

    // The background color of the "clear all" button
    public abstract int getClearAllBtnBGColor();

    // The resource of the "clear all" button
    public abstract int getClearAllBtnResource();

}
