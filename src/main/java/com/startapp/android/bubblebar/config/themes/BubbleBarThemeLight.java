/*
 * Light theme: each color getter parses a fixed hex string on every call and each resource getter
 * returns a fixed drawable id from R. Only the main color can differ between instances.
 */
package com.startapp.android.bubblebar.config.themes;

import android.graphics.Color;

import com.startapp.android.bubblebar.R;

public class BubbleBarThemeLight extends BubbleBarTheme {

    /**
     * The no-argument form supplies a built-in main color; the other form accepts any color int
     * from the caller.
     */
    public BubbleBarThemeLight() {
        super(Color.parseColor("#53E40D"));
    }

    public BubbleBarThemeLight(int mainColor) {
        super(mainColor);
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#F9F9F9");
    }

    @Override
    public int getMainTextColor() {
        return Color.parseColor("#333333");
    }

    @Override
    public int getSecondaryTextColor() {
        // Unlike the dark theme, the secondary text color here differs from the main text color.
        return Color.parseColor("#808080");
    }

    @Override
    public int getToolbarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getSodaMessageBGResource() {
        return R.drawable.chat_light;
    }

    @Override
    public int getSodaBubbleBGResource() {
        return R.drawable.squere_light;
    }

    @Override
    public int getClearMsgBtnResource() {
        return R.drawable.x_grey;
    }

    @Override
    public int getClearAllBtnBGColor() {
        return Color.parseColor("#e6e6e6");
    }

    @Override
    public int getClearAllBtnResource() {
        return R.drawable.trash_grey;
    }
}
