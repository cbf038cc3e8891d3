/*
 * Turns one query into one result per application that has an ACTION_SEARCH activity; picking a
 * result opens that activity with the query. process returns a single source mapped to its item
 * list. intentOf reads back the package, class and query that process packed into each item's
 * VariedArray.
 */
package com.startapp.quicksearchbox.core.engines.searchableapps;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.DefaultSearchEngine;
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
 * SearchEngine that offers to search the query in each installed application able to search
 * (an activity handling {@link Intent#ACTION_SEARCH}).
 */
public class SearchableAppsEngine extends DefaultSearchEngine {

    protected ResultSource getResultSource() {
        return ResultSource.builder()
                .setEngineId(getClass().getName())
                .setTitle(context.getString(R.string.searchable_apps))
                .build();
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips) {
        // Ghost-only requests and empty queries still return the source, with an empty list. query
        // must not be null, since isEmpty is called on it.
        if (ghostOnly || query.isEmpty()) {
            List<ResultItem> resultItems = Collections.emptyList();
            return Collections.singletonMap(getResultSource(), resultItems);
        }

        PackageManager pm = context.getPackageManager();
        // Flags 0 return every activity that matches a plain ACTION_SEARCH intent.
        List<ResolveInfo> appList = pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH), 0);

        // One item per application label, sorted by label: the query as title, the app as text.
        Map<String, ResultItem> map = new TreeMap<>();
        // The TreeMap keys by label, so activities sharing a label keep only the last one put.
        // Order is String natural order, which is case-sensitive: "Zoo" sorts before "apps".
        for (ResolveInfo info : appList) {
            String appName = info.loadLabel(pm).toString();
            map.put(appName, ResultItem.builder()
                    .setEngineId(getClass().getName())
                    .setTitle(query)
                    .setText(appName)
                    .setData(new VariedArray(info.activityInfo.packageName, info.activityInfo.name, query))
                    .setIconUri(PlatformUtils.getIconUriForActivity(info.activityInfo))
                    .setEditable(true)
                    .build());
        }
        List<ResultItem> resultItems = new ArrayList<>(map.values());
        return Collections.singletonMap(getResultSource(), resultItems);
    }

    @Override
    public Intent intentOf(ResultItem result) {
        VariedArray data = result.data();
        // An item without data yields no intent.
        if (data == null)
            return null;
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Indices match how process packed the data: 0 is the package, 1 the activity class, 2 the
        // query.
        intent.setClassName(data.getString(0), data.getString(1));
        // The query goes under SearchManager.QUERY, the extra that searchable activities read.
        intent.putExtra(SearchManager.QUERY, data.getString(2));
        return intent;
    }
}
