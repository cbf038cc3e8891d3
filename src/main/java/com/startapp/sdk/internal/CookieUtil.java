/*
 * Adds cookies from a shared static CookieManager to an outgoing HttpURLConnection.
 */
package com.startapp.sdk.internal;

import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class CookieUtil {
    /**
     * While this is null, applyCookies does nothing.
     */
    public static CookieManager cookieManager;

    // Adds the stored cookies for the given URL to the request.
    public static void applyCookies(HttpURLConnection httpURLConnection, String url) throws IOException {
        Map<String, List<String>> map;
        List<String> list;
        // Passes the request's current headers to the manager; only its Cookie entry is used,
        // joined with "; " into one header. Example: [a=1, b=2] becomes a=1; b=2.
        if (cookieManager != null && (map = cookieManager.get(URI.create(url), httpURLConnection.getRequestProperties())) != null && map.size() > 0 && (list = map.get("Cookie")) != null && list.size() > 0) {
            httpURLConnection.addRequestProperty("Cookie", TextUtils.join("; ", list));
        }
    }
}
