/*
 * Lists installed launcher activities whose label contains the query, ignoring case and leaving
 * out this app's own package, and launches the chosen one by package and class name. Matches go
 * into a TreeMap keyed by label, so results come out in label order and apps sharing a label
 * collapse to the last one found. process and getSourceName read the stored context, so setContext
 * must be called before them.
 */
package com.startapp.quicksearchbox.core.engines.localapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.core.results.VariedArray;
import com.startapp.quicksearchbox.core.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SearchEngine that searches for locally installed applications.
 */
public class LocalAppsEngine implements SearchEngine {
    private static final String LOG_TAG = "LocalAppsEngine";

    private Context context;

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(LocalAppsEngine.class.getName(), Context.MODE_PRIVATE);
    }

    protected ResultSource getResultSource() {
        return ResultSource.builder()
                .setEngineId(getClass().getName())
                .setTitle(getSourceName())
                .setIconUri(getIconUri(context))
                .build();
    }

    public String getSourceName() {
        return context.getString(R.string.local_apps);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getIconUri(Context context) {
        // Uses the icon of the application owning the given context, not of any listed app.
        return PlatformUtils.getIconUriForApplication(context.getApplicationInfo());
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips) {
        // Ghost-only requests skip the package query and return just this source with an empty
        // list.
        if (ghostOnly) {
            List<ResultItem> resultItems = Collections.emptyList();
            return Collections.singletonMap(getResultSource(), resultItems);
        }

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);

        // String keys sort case-sensitively (uppercase before lowercase), and a repeated label
        // overwrites the earlier entry.
        Map<String, ResultItem> map = new TreeMap<>();

        for (ResolveInfo info : appList) {
            String appName = info.loadLabel(pm).toString();

            // skip this application itself
            if (appName.toLowerCase().contains(query.toLowerCase())
                    && !context.getPackageName().equals(info.activityInfo.packageName)) {
                map.put(appName, ResultItem.builder()
                        .setEngineId(getClass().getName())
                        .setTitle(appName)
                        .setData(new VariedArray(info.activityInfo.packageName, info.activityInfo.name))
                        .setIconUri(PlatformUtils.getIconUriForActivity(info.activityInfo))
                        .build());
            }
        }
        List<ResultItem> resultItems = new ArrayList<>(map.values());
        return Collections.singletonMap(getResultSource(), resultItems);
    }

    @Override
    public Intent intentOf(ResultItem result) {
        VariedArray data = result.data();
        // Items without data give null instead of an intent.
        if (data == null)
            return null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the launch work when started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(data.getString(0), data.getString(1));
        return intent;
    }

    @Override public int getTips(int tips) {
        // Returns the tips unchanged.
        return tips;
    }
}
