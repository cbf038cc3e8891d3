/*
 * Static helper that accepts a view and a name for previews.
 */
package com.startapp.quicksearchbox.utils;

import android.view.View;

public class DebugUtils {

    private static final String LOG_TAG = "DebugUtils";

    public static void savePreview(View view, String name) {
    }

}
