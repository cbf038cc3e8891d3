/*
 * Tests the redirect path for web results. The intent that WebSearchEngine builds opens
 * SmartRedirectActivity, which starts SmartRedirectService, whose WebView follows the URL's
 * redirects to a final address. That address is opened in a browser, replaced by a store page when
 * a package name is given but missing from it, or reported with a toast when no activity can
 * handle it. A MockWebServer on loopback answers requests in the order responses were enqueued, so
 * each test enqueues its whole chain before calling openWebResult. Whether anything can open the
 * final URL depends on installBrowser having registered an activity.
 */
package com.startapp.smartredirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.web.WebSearchEngine;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's WebView does not navigate, so {@link #runWebView} plays the engine's part: it loads
 * the URL the service asked for from the local server, reports each HTTP redirect to the service's
 * WebViewClient as a WebView does (shouldOverrideUrlLoading with a redirect request), and reports
 * the page the chain ends at (onPageStarted, onPageFinished).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartRedirectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; server.url then builds addresses with the port
        // actually bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private void serveRedirectTo(String path) {
        // The Location is a bare path; runWebView resolves it against the URL that was requested.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", path));
    }

    private void installBrowser() {
        // Only this component's filter matters, so that resolving a VIEW intent for an http or
        // https URL finds an activity.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents started from an activity match only filters that include
        // CATEGORY_DEFAULT, so without it the browser would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Opens a web result's intent as the app builds it, runs the service it starts and its WebView. */
    private Activity openWebResult(String packageName) throws IOException {
        Intent intent = WebSearchEngine.getIntent(app, server.url("/start").toString(), packageName, 0);
        Activity activity = Robolectric.buildActivity(SmartRedirectActivity.class, intent).setup().get();

        // The activity is expected to start the service during setup. Robolectric does not run
        // started services by itself, so the service is built here from that same intent.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(SmartRedirectService.class.getName(), serviceIntent.getComponent().getClassName());
        SmartRedirectService service = Robolectric.buildService(SmartRedirectService.class, serviceIntent)
                .create().startCommand(0, 1).get();
        runWebView(service.webView);
        // Runs work that the service and activity posted to the main thread during the WebView
        // callbacks, so its effects are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void runWebView(WebView view) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Redirects are turned off so each hop comes back as its own response and can be reported
        // to the client one by one.
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String url = shadowOf(view).getLastLoadedUrl();
        while (true) {
            try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                // The loop ends at the first response that is not a redirect, which is the page
                // the chain lands on.
                if (!response.isRedirect()) break;
                String next = response.request().url().resolve(response.header("Location")).toString();
                // A true return means the client took the navigation over, so, as in a WebView,
                // the page is neither loaded nor reported as started or finished.
                if (client.shouldOverrideUrlLoading(view, redirectRequest(next))) return;
                url = next;
            }
        }
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    private static WebResourceRequest redirectRequest(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            // Marked as a main-frame GET redirect with no user gesture, matching what a WebView
            // passes for a server-side redirect.
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void webResultFollowsRedirectsAndOpensFinalUrl() throws IOException {
        installBrowser();
        serveRedirectTo("/middle");
        serveRedirectTo("/final");
        server.enqueue(new MockResponse().setBody("final"));

        Activity activity = openWebResult(null);

        // One request each for /start, /middle and /final, so every enqueued response was
        // consumed.
        assertEquals(3, server.getRequestCount());
        assertTrue(activity.isFinishing());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url("/final").toString(), browser.getDataString());
    }

    @Test
    public void packageMissingFromFinalUrlOpensStorePage() throws IOException {
        installBrowser();
        serveRedirectTo("/final");
        server.enqueue(new MockResponse().setBody("final"));

        Activity activity = openWebResult("org.example.app");

        // In this branch the activity reports RESULT_FIRST_USER, and the store page it opens
        // carries the missing package as its id parameter.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        Uri store = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("play.google.com", store.getHost());
        assertEquals("org.example.app", store.getQueryParameter("id"));
    }

    @Test
    public void urlNothingCanOpenShowsErrorToast() throws IOException {
        // No browser is registered and no redirect is served, so /start is itself the final URL
        // and no activity resolves it.
        server.enqueue(new MockResponse().setBody("final"));

        openWebResult(null);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.item_couldnt_be_opened), ShadowToast.getTextOfLatestToast());
    }
}
