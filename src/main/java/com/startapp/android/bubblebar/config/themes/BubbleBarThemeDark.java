/*
 * Dark theme: each color getter parses a fixed hex string on every call and each resource getter
 * returns a fixed drawable id from R. Only the main color can differ between instances.
 */
package com.startapp.android.bubblebar.config.themes;

import android.graphics.Color;

import com.startapp.android.bubblebar.R;

public class BubbleBarThemeDark extends BubbleBarTheme {

    /**
     * The no-argument form supplies a built-in main color; the other form accepts any color int
     * from the caller.
     */
    public BubbleBarThemeDark() {
        super(Color.parseColor("#64DD17"));
    }

    public BubbleBarThemeDark(int mainColor) {
        super(mainColor);
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#323232");
    }

    @Override
    public int getMainTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getSecondaryTextColor() {
        // Returns the same value as getMainTextColor, so both lines of an item share one color in
        // this theme.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getToolbarColor() {
        return Color.parseColor("#212121");
    }

    @Override
    public int getSodaMessageBGResource() {
        return R.drawable.chat_dark;
    }

    @Override
    public int getSodaBubbleBGResource() {
        return R.drawable.squere_dark;
    }

    @Override
    public int getClearMsgBtnResource() {
        return R.drawable.x_white;
    }

    @Override
    public int getClearAllBtnBGColor() {
        return Color.parseColor("#545454");
    }

    @Override
    public int getClearAllBtnResource() {
        return R.drawable.trash_white;
    }
}
