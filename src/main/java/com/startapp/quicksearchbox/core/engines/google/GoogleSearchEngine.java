/*
 * Turns a typed query into web-search suggestions: buildUrl forms a Google completion request from
 * the query and the default locale's language, parseResults turns the JSON reply into editable
 * result items, and intentDataUriOf maps a chosen item back to a Google search page. Icons come
 * from whichever activity resolves a Google search view intent, looked up again on each call.
 */
package com.startapp.quicksearchbox.core.engines.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.engines.web.WebSearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.core.utils.GoogleUtils;
import com.startapp.quicksearchbox.core.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Provides "Search web for ..." results using https://google.com/complete/search
 */
public class GoogleSearchEngine extends WebSearchEngine {

    @Override
    protected ResultSource getResultSource() {
        // The engine id is the runtime class name, so a subclass reports its own id.
        return ResultSource.builder()
                .setEngineId(getClass().getName())
                .setTitle(context.getString(R.string.web_search))
                .setIconUri(getIconUri(context))
                .build();
    }

    @Override
    protected String buildUrl(String query) {
        // The hl value comes from GoogleUtils for the default locale; Uri.encode escapes the
        // query, so "c++ tips" is sent as c%2B%2B%20tips.
        return "https://google.com/complete/search?client=android&hl=" + GoogleUtils.getLanguage(Locale.getDefault())
                + "&q=" + Uri.encode(query);
    }

    @Override
    protected List<ResultItem> parseResults(String content) throws Exception {
        getIconUri(context);

        JSONArray result = new JSONArray(content);
        // The reply must be a top-level array whose element at index 1 holds the suggestion
        // strings, e.g. ["foo",["foo bar","food"]] gives two items; if index 1 is missing or not
        // an array, JSONException propagates to the caller.
        JSONArray array = result.getJSONArray(1);
        List<ResultItem> out = new ArrayList<>(array.length());

        for (int i = 0, n = array.length(); i < n; i++) {
            out.add(buildResultItem(context, getClass(), array.getString(i)));
        }
        return out;
    }

    @Override
    public String getIconUri(Context context) {
        return getIconUriStatic(context);
    }

    private static String getIconUriStatic(Context context) {
        // The empty search URL only serves to find which activity handles Google search links; its
        // icon becomes the engine icon.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://google.com/search?q="));
        return PlatformUtils.getIconUriForResolvedActivity(context, intent, 0);
    }

    @Override
    protected String intentDataUriOf(ResultItem result) {
        return "https://google.com/search?q=" + Uri.encode(result.title());
    }

    /**
     * Static, so any engine class can build these items under its own engine id; each item is
     * titled with the suggestion and marked editable.
     */
    public static ResultItem buildResultItem(Context context, Class<? extends SearchEngine> engineClass, String term) {
        final String iconUri = getIconUriStatic(context);
        return ResultItem.builder()
                .setEngineId(engineClass.getName())
                .setTitle(term)
                .setIconUri(iconUri)
                .setEditable(true)
                .build();
    }

}
