/*
 * Holds an end card's resource URL and its optional click and click-tracking URLs, parsed from
 * JSON, plus a Uri that callers attach later through setUri.
 */
package com.calsavex.ads.ads.models;

import android.net.Uri;

import org.json.JSONObject;

public class EndCardData {
    private final String resource;
    private String clickUrl;
    private String clickTrackingUrl;
    /**
     * Never set by the converter; it stays null until setUri is called.
     */
    private Uri uri;

    public EndCardData(String resource) {
        this.resource = resource;
    }

    public static EndCardData convertEndCardDataData(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }

        String endCardUrl = jsonData.optString("resource");

        if (!endCardUrl.startsWith("https")) {
            return null;
        }

        EndCardData endCardData = new EndCardData(endCardUrl);


        // Click and tracking URLs are kept only when they start with "https"; otherwise they stay
        // null rather than being treated as an error.
        String clickUrl = jsonData.optString("clickUrl");
        if (clickUrl.startsWith("https")) {
            endCardData.setClickUrl(clickUrl);
        }

        String clickTrackingUrl = jsonData.optString("clickTracking");
        if (clickTrackingUrl.startsWith("https")) {
            endCardData.setClickTrackingUrl(clickTrackingUrl);
        }

        return  endCardData;
    }

    public String getResource() {
        return resource;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }
}
