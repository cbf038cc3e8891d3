/*
 * Destroys a WebView when run, dropping any Throwable it raises.
 */
package com.startapp.sdk.internal;

import android.webkit.WebView;

public final class WebViewDestroyer implements Runnable {

    public final WebView webView;

    public WebViewDestroyer(WebView webView) {
        this.webView = webView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.webView.destroy();
        } catch (Throwable unused) {
        }
    }
}
