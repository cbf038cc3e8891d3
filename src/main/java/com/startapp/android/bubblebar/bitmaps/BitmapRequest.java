/*
 * Immutable description of one bitmap request. The URL keys the shared loader and both caches, and
 * the width and height are the target size used to pick the sample size when downloading.
 */
package com.startapp.android.bubblebar.bitmaps;

public final class BitmapRequest {

    private final String url;
    private final int width;
    private final int height;

    public BitmapRequest(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    protected String getUrl() {
        return url;
    }

    protected int getWidth() {
        return width;
    }

    protected int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "BitmapRequest{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
