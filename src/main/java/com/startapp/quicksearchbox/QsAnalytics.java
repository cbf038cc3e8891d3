package com.startapp.quicksearchbox;

import android.content.Context;
import android.util.Log;

/**
 * Records what the user selects. No analytics service is linked, so the events go to the log.
 */
public class QsAnalytics {
    private static final String LOG_TAG = "QsAnalytics";

    private static QsAnalytics instance;

    public static synchronized QsAnalytics get(Context context) {
        if (instance == null) {
            instance = new QsAnalytics();
        }
        return instance;
    }

    public void selectContent(String contentType) {
        selectContent(contentType, null);
    }

    public void selectContent(String contentType, String itemId) {
        Log.i(LOG_TAG, "select_content: content_type=" + contentType + ", item_id=" + itemId);
    }
}
