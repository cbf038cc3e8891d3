/*
 * Resolves redirect URLs by loading them in one hidden, JavaScript-enabled WebView until a page
 * finishes on the last URL navigated to. Each start command is a URL paired with its startId; only
 * one loads at a time and the rest queue. Results meet clients through two static maps keyed by
 * the requested URL: a registered client gets the callback, otherwise the result waits in results
 * until addClient picks it up. Both maps remove on delivery, so each result is delivered once. All
 * work runs on the main-thread handler and WebView callbacks.
 */
package com.startapp.smartredirect;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SmartRedirectService extends Service {
    private static final String LOG_TAG = "SmartRedirectService";

    /**
     * Results waiting for a client; a second result for the same URL overwrites the first.
     */
    private static final Map<String, String> results = new HashMap<>();
    /**
     * Held weakly so the static map does not keep a registered activity alive.
     */
    private static final Map<String, WeakReference<SmartRedirectClient>> clients = new HashMap<>();

    /**
     * If an entry exists but its client has been collected, the result is dropped rather than
     * stored.
     */
    private static void reportResult(String url, String realUrl) {
        WeakReference<SmartRedirectClient> weakClient = clients.remove(url);
        if (weakClient != null) {
            SmartRedirectClient client = weakClient.get();
            if (client != null) {
                client.onResolved(url, realUrl);
            }
        } else {
            results.put(url, realUrl);
        }
    }

    /**
     * Returns true when a waiting result was delivered and removed, false when the client was
     * registered instead; a later call for the same URL replaces the earlier client.
     */
    public static boolean addClient(String url, SmartRedirectClient client) {
        String realUrl = results.remove(url);
        if (realUrl != null) {
            client.onResolved(url, realUrl);
            return true;
        }

        clients.put(url, new WeakReference<>(client));
        return false;
    }

    public static void removeClient(String url) {
        clients.remove(url);
    }

    Handler handler;
    WebView webView;
    /**
     * Commands waiting while processing holds the one currently loading in the shared WebView.
     */
    Queue<Pair<String, Integer>> pending;
    Pair<String, Integer> processing;

    @Override
    public void onCreate() {
        super.onCreate();

        pending = new LinkedList<>();
        handler = new Handler();
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps startId so parseResults can stop the service once the newest command is done.
        process(new Pair<>(intent.getData().toString(), startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Loads immediately when idle; otherwise queues, since the single WebView can follow only one
     * chain.
     */
    void process(Pair<String, Integer> command) {
        if (processing == null) {
            processing = command;
            webView.setWebViewClient(new Client(processing));
            webView.loadUrl(processing.first);
        } else {
            pending.add(command);
        }
    }

    /**
     * Tracks one command's chain: interstitialUrl is the latest URL a navigation was requested to,
     * done marks it finished.
     */
    class Client extends WebViewClient {
        Pair<String, Integer> command;
        String interstitialUrl;
        boolean done;

        public Client(Pair<String, Integer> command) {
            this.command = command;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView follow each redirect; once done is set, further
            // navigations are blocked.
            interstitialUrl = request.getUrl().toString();
            return done;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            interstitialUrl = url;
            return done;
        }

        /**
         * Example: loading A that redirects to B sets interstitialUrl to B, so A finishing is
         * ignored and B finishing completes it; with no redirect, interstitialUrl stays null and A
         * itself is the result.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            // The redirect chain ends once the finished page is the last requested URL
            if (!done && (interstitialUrl == null || interstitialUrl.equals(url))) {
                done = true;

                view.stopLoading();

                // Runs the parsing after this WebView callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseResults(url);
                    }
                });
            }
        }
    }

    /**
     * Clears processing before reporting, so a repeated call is a no-op. stopSelfResult succeeds
     * only when startId is the newest start; otherwise a later command exists, so the next queued
     * one is loaded.
     */
    void parseResults(String url) {
        if (processing != null) {
            String requestedUrl = processing.first;
            int startId = processing.second;
            processing = null;

            reportResult(requestedUrl, url);

            if (!stopSelfResult(startId)) {
                process(pending.poll());
            }
        }
    }
}
