/*
 * Base class for engines that fetch suggestions over HTTP. process builds a URL from the query
 * through buildUrl and sends a GET with the OkHttp client that setContext creates. It hands the
 * response text to parseResults and returns the outcome as a single-entry map under
 * getResultSource. Any failure yields an empty list rather than an error. intentOf wraps a
 * subclass-supplied URI in an intent to SmartRedirectActivity, so setContext must run before
 * process or intentOf.
 */
package com.startapp.quicksearchbox.core.engines.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.ProgressIndicatorRepresentative;
import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.smartredirect.SmartRedirectActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A search engine that fetches its results from a remote data source over the network.
 */
public abstract class WebSearchEngine implements SearchEngine, ProgressIndicatorRepresentative {

    private static final String LOG_TAG = WebSearchEngine.class.getSimpleName();

    protected Context context;
    protected int progressIndicatorLayoutId;

    protected OkHttpClient client;

    /**
     * Read timeout in milliseconds, which is four seconds; the connect and write timeouts keep the
     * client defaults.
     */
    private static final long HTTP_TIMEOUT = 4000;

    // Passed on to the redirect intent as the progress indicator layout
    @Override
    public void setProgressIndicatorLayoutId(int progressIndicatorLayoutId) {
        this.progressIndicatorLayoutId = progressIndicatorLayoutId;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // A new client is built on each setContext call, replacing any earlier one.
        this.client = new OkHttpClient.Builder().readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS).build();
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getTips(int tips) {
        return tips;
    }


    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips) {

        // Ghost-only runs and queries shorter than getMinQueryLength skip the network; with the
        // default of 2, "a" returns the source with an empty list, and a null query would throw
        // here.
        if (ghostOnly || ((query.length() < getMinQueryLength()))) {
            List<ResultItem> emptyList = Collections.emptyList();
            return Collections.singletonMap(getResultSource(), emptyList);
        }

        List<ResultItem> resultItems = getSuggestions(query);

        // A null result, which means failure, and an empty list both become the shared immutable
        // empty list, so callers always receive a non-null list.
        if ((resultItems == null) || (resultItems.size() < 1)) {
            resultItems = Collections.emptyList();
        }

        return Collections.singletonMap(getResultSource(), resultItems);
    }

    /**
     * Subclasses may override this to change the threshold used in process.
     */
    protected int getMinQueryLength() {
        return 2;
    }

    protected abstract ResultSource getResultSource();

    protected abstract String buildUrl(String argument);

    protected abstract List<ResultItem> parseResults(String jsonString) throws Exception;

    private List<ResultItem> getSuggestions(String query) {
        try {
            String url = buildUrl(query);
            // The User-Agent carries the Android release string.
            Request request = new Request.Builder()
                    .addHeader("User-Agent", "Android/" + Build.VERSION.RELEASE)
                    .url(url)
                    .get()
                    .build();

            // try-with-resources to automatically close the response and its body
            try (Response response = client.newCall(request).execute()) {

                // A non-2xx status or a null body returns null, which process treats the same as
                // no results.
                if (response.isSuccessful()) {

                    ResponseBody body = response.body();
                    if (body == null) return null;
                    return parseResults(body.string());
                }
            }

        } catch (Throwable ignored) {
        }

        // Reached when the response was not successful, or when building, sending, reading or
        // parsing threw, since the catch above swallows any Throwable.
        return null;
    }

    @Override
    public final Intent intentOf(ResultItem resultItem) {
        String uriString = intentDataUriOf(resultItem);
        if (uriString == null) return null;
        String packageName = packageNameOf(resultItem);
        return getIntent(context, uriString, packageName, progressIndicatorLayoutId);
    }

    protected abstract String intentDataUriOf(ResultItem resultItem);

    /**
     * The default of null leaves the package-name extra off the intent.
     */
    protected String packageNameOf(ResultItem resultItem) {
        return null;
    }

    // Opens the uri through SmartRedirectActivity, passing the error string,
    // the package name and the progress indicator layout as extras
    public static Intent getIntent(Context context, String dataUri, String packageName, int progressIndicatorLayoutId) {
        Intent intent;
        intent = new Intent(context, SmartRedirectActivity.class);
        intent.setData(Uri.parse(dataUri));
        // The error string id is always attached; the package and layout extras are only added
        // when they are set.
        intent.putExtra(SmartRedirectActivity.EXTRA_ERROR_STRING_ID, R.string.item_couldnt_be_opened);
        if (packageName != null) {
            intent.putExtra(SmartRedirectActivity.EXTRA_PACKAGE_NAME, packageName);
        }
        // Zero is treated as "no layout set", so the extra is omitted.
        if (progressIndicatorLayoutId != 0) {
            intent.putExtra(SmartRedirectActivity.EXTRA_LAYOUT_ID, progressIndicatorLayoutId);
        }
        return intent;
    }

}
