/*
 * Renders HTML ad content in WebViews and reports the result to a LoadCallback, reusing up to
 * three blanked views held through weak references. Content that carries a do-not-render marker
 * succeeds at once without a WebView. Otherwise a pooled view is reused or a new one comes from
 * the provider, and its client, the load-failure task and the 25-second timeout task share the
 * same main-thread handler, finished flag and callback.
 */
package com.startapp.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class WebViewPool {

    /**
     * Holds WeakReferences to WebViews, so the garbage collector may clear entries while they wait
     * here.
     */
    public final LinkedList pool = new LinkedList();

    public final Lazy webViewProvider;

    public WebViewPool(Context context, Lazy webViewProvider) {
        this.webViewProvider = webViewProvider;
    }

    // Keeps at most three blank WebViews for reuse, destroys the rest
    public final void recycle(WebView webView) {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        // The size counts references that may already be cleared, so a full pool of dead
        // references still leads to destroying the view.
        if (this.pool.size() < 3) {
            this.pool.add(new WeakReference(webView));
        } else {
            webView.destroy();
        }
    }

    public final void loadContent(String content, LoadCallback callback) {
        WebView webView;
        // Only the exact value "true" between the two marker tags skips rendering.
        if ("true".equals(IoUtils.extractTagValue(content, "@doNotRender@", "@doNotRender@"))) {
            callback.onSuccess();
            return;
        }
        try {
            WebView pooledView = null;
            // Polling goes on past cleared references until a live view is found or the pool is
            // empty.
            while (pooledView == null && this.pool.size() > 0) {
                Reference reference = (WeakReference) this.pool.poll();
                if (reference != null) {
                    pooledView = (WebView) reference.get();
                }
            }
            if (pooledView == null) {
                webView = ((WebViewProvider) this.webViewProvider.get()).createWebView();
            } else {
                webView = pooledView;
            }
            AtomicBoolean finished = new AtomicBoolean();
            Handler handler = new Handler(Looper.getMainLooper());
            AtomicLong startTime = new AtomicLong();
            int renderTimeout = 0;
            // Full rendering turns on images and JavaScript and gives the client a 25000 ms render
            // timeout; otherwise the client gets 0.
            if (RenderSettings.fullRendering) {
                webView.getSettings().setBlockNetworkImage(false);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setJavaScriptEnabled(true);
                renderTimeout = 25000;
            }
            // A fresh chrome client replaces any client left on a reused view.
            webView.setWebChromeClient(new WebChromeClient());
            PoolWebViewClient webViewClient = new PoolWebViewClient(this, handler, finished, webView, callback, startTime, renderTimeout);
            webView.setWebViewClient(webViewClient);
            startTime.set(IoUtils.now());
            if (!IoUtils.loadHtml(webView, content)) {
                // When the load cannot start, pending handler work is cleared and the failure is
                // reported through a posted task instead of the timeout.
                handler.removeCallbacksAndMessages(null);
                handler.post(new LoadFailedTask(this, finished, webView, callback));
                return;
            }
            // The timeout task gets the same finished flag and start time as the client.
            handler.postDelayed(new LoadTimeoutTask(this, finished, webView, callback, startTime), 25000L);
        } catch (Throwable error) {
            ErrorTracker.report(error);
            // A failure to get or set up a view is reported and then passed to the callback with a
            // fixed message.
            callback.onFailure("WebView instantiation Error");
        }
    }
}
