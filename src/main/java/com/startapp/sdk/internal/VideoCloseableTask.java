/*
 * Calls videoApi.setCloseable(true) in the video controller's WebView when run.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.ads.video.VideoAdController;

public final class VideoCloseableTask implements Runnable {

    public final VideoAdController controller;

    public VideoCloseableTask(VideoAdController controller) {
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // VideoAdController is used through its HtmlAdController type to reach the webView field.
        HtmlAdController adController = this.controller;
        Object[] args = {Boolean.TRUE};
        IoUtils.callJavaScript(adController.webView, true, "videoApi.setCloseable", args);
    }
}
