/*
 * Drives the home-screen search widget. Enabling the first instance and disabling the last each
 * log an analytics event. Every update gives all listed widget ids the same layout, whose
 * clickable area opens QueryWidgetActivity.
 */
package com.startapp.quicksearchbox.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.startapp.quicksearchbox.QsAnalytics;
import com.startapp.quicksearchbox.R;

public class QueryWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        QsAnalytics.get(context).selectContent("widget_enabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        QsAnalytics.get(context).selectContent("widget_disabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, QueryWidgetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // These flags keep the overlay out of the back stack and the recents list and skip the
        // launch animation, matching the activity's own zero transitions.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.w_query);

        views.setOnClickPendingIntent(R.id.clickable,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE));

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
