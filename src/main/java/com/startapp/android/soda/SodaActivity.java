/*
 * Shows one bubble page in a full-screen WebView built in code, using the context, session id,
 * page URL and bubble details carried in the launching intent. onResume registers a broadcast
 * receiver on SodaEventBus, applies any orientation lock and either builds the WebView or resumes
 * it. onPause pauses the WebView, switches off its JavaScript, may report the bubble as sent to
 * background, and unregisters the receiver. Every close path funnels into finishBubble, which the
 * closed flag limits to one run. finishBubble calls the close URL, posts the closed event and
 * tears down the WebView. BubbleWebViewClient drives the loading indicator, a one-time impression
 * and dial or market links.
 */
package com.startapp.android.soda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.startapp.android.common.info.AppInfoUtil;
import com.startapp.android.common.info.Logger;
import com.startapp.android.common.info.NetworkUtil;
import com.startapp.android.soda.bubbles.js.BubbleJSInterface;
import com.startapp.android.soda.util.DurationUtils;
import com.startapp.android.soda.events.bus.BubbleClosedEvent;
import com.startapp.android.soda.events.bus.BubbleDisplayedEvent;
import com.startapp.android.soda.events.bus.BubbleReturnedFromBackgroundEvent;
import com.startapp.android.soda.events.bus.BubbleSentToBackgroundEvent;
import com.startapp.android.soda.events.bus.SodaEventBus;
import com.startapp.android.soda.messaging.MessageCallbacks;
import com.startapp.android.soda.model.BubbleDetails;
import com.startapp.android.soda.model.SodaContext;
import com.startapp.android.soda.model.metadata.MetaData;

import java.util.List;

public class SodaActivity extends Activity {

    private static final String TAG = "SodaActivity";

    /**
     * Intent extra holding the page address, read in onCreate; the other intent keys are written
     * inline there.
     */
    private static final String KEY_INTENT_BUBBLE_URL = "key_intent_bubble_url";

    /**
     * Bundle key under which sessionId survives activity recreation through onSaveInstanceState
     * and onRestoreInstanceState.
     */
    private static final String KEY_INSTANCE_STATE_SESSION_ID = "key_instance_state_session_id";

    /**
     * Null until the first onResume, and null again after destroyWebView succeeds; initWebView
     * uses that null to choose between building and resuming.
     */
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Starts from the intent, can be replaced by restored state or a session-updated event, and is
     * used both in the page URL and in unread-payload lookups.
     */
    private String sessionId;
    private String bubbleUrl;

    private SodaContext sodaContext;
    private BubbleDetails bubbleDetails;

    /**
     * Set in onPause only when the screen is on and the activity is not finishing; the resume
     * branch of initWebView reads it to post the returned-from-background event once.
     */
    private boolean wasInBackground = false;
    /**
     * Set first thing in finishBubble so that finish() followed by onDestroy() runs the teardown
     * only once.
     */
    private boolean closed = false;
    /**
     * Lets page callbacks that arrive after teardown skip touching the progress bar and
     * background.
     */
    private boolean webViewDestroyed = false;

    /**
     * Dispatches on the action of each bus event; any unknown action or a null action is ignored.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                if (action.equals("soda_event_type_close_bubble_request")) {
                    Logger.log(TAG, Log.DEBUG, "Received close bubble event.");
                    SodaActivity.this.finish();

                } else if (action.equals("soda_event_type_incoming_message")) {
                    Logger.log(TAG, Log.DEBUG, "Received soda message event");
                    checkUnreadMessages();

                } else if (action.equals("soda_event_type_js_close")) {
                    Logger.log(TAG, Log.DEBUG, "Received close request from bubble");
                    SodaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SodaActivity.this.finish();
                        }
                    });

                } else if (action.equals("soda_event_type_bubble_execute_js_request")) {
                    // Both extras are forwarded as-is; executeJs posts the actual call onto the UI
                    // thread.
                    final String name = intent.getStringExtra("soda_event_key_js_execute_name");
                    final String param = intent.getStringExtra("soda_event_key_js_execute_param");

                    Logger.log(TAG, Log.DEBUG, "Received exec js name: " + name);
                    executeJs(name, param);
                } else if (action.equals("soda_event_type_bubble_session_updated")) {
                    final String newSessionId = intent.getStringExtra("soda_event_key_js_bubble_session_id");
                    Logger.log(TAG, Log.DEBUG, "Received new session: " + newSessionId);
                    // The new id only affects later unread-payload lookups and any URL built after
                    // it; a page already loaded is not reloaded with it.
                    SodaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sessionId = newSessionId;
                        }
                    });
                }
            }
        }
    };

    /**
     * Only reads the intent extras here; views are created in the first onResume. That keeps
     * requestWindowFeature ahead of setContentView, which Android requires.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.log(TAG, Log.INFO, "onCreate");

        super.onCreate(savedInstanceState);

        // The launching intent must carry the context and details extras, since later methods
        // dereference both without null checks.
        sodaContext = (SodaContext) getIntent().getSerializableExtra("key_intent_bubble_soda_context");
        sessionId = getIntent().getStringExtra("key_intent_bubble_session");
        bubbleUrl = getIntent().getStringExtra(KEY_INTENT_BUBBLE_URL);
        bubbleDetails = (BubbleDetails) getIntent().getSerializableExtra("key_intent_bubble_details");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Listeners are registered before the WebView is set up, so events posted during setup are
     * received. wasInBackground is cleared only after initWebView has had the chance to act on it.
     */
    @Override
    protected void onResume() {
        Logger.log(TAG, Log.INFO, "onResume");
        super.onResume();
        registerEventListeners();
        rotateIfNeeded();
        initWebView();
        wasInBackground = false;
    }

    @Override
    protected void onPause() {
        Logger.log(TAG, Log.INFO, "onPause");
        super.onPause();

        // JavaScript is switched off while paused and switched back on in the resume branch of
        // initWebView.
        if (webView != null) {
            NetworkUtil.pauseWebView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
        }

        // No background event is posted when the screen is off or the activity is closing; the
        // closing case is reported by finishBubble instead.
        if (isScreenInteractive() && !isFinishing()) {
            SodaEventBus.post(new BubbleSentToBackgroundEvent(sodaContext.getContextId(), bubbleDetails.getId()));
            wasInBackground = true;
        }

        // Events posted while paused are missed, but on the next resume initWebView calls
        // checkUnreadMessages to catch up on messages.
        unregisterEventListeners();
    }

    /**
     * Reached from the back key, bus close requests and page load errors; the bubble teardown runs
     * before the activity actually finishes.
     */
    @Override
    public void finish() {
        Logger.log(TAG, Log.INFO, "finish");
        if (!closed) {
            finishBubble();
        }
        super.finish();
    }

    /**
     * Covers destruction that was not preceded by finish(), so the close URL and closed event
     * still go out once.
     */
    @Override
    protected void onDestroy() {
        Logger.log(TAG, Log.INFO, "onDestroy");
        if (!closed) {
            finishBubble();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log(TAG, Log.INFO, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString(KEY_INSTANCE_STATE_SESSION_ID, sessionId);
    }

    /**
     * Android calls this after onCreate and before onResume, so a restored id replaces the intent
     * value before initWebView builds the page URL.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log(TAG, Log.INFO, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        this.sessionId = savedInstanceState.getString(KEY_INSTANCE_STATE_SESSION_ID);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        Logger.log(TAG, Log.INFO, "onWindowFocusChanged(" + hasFocus + ")");
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain, because dialogs or system UI can drop the immersive
        // state.
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the bubble on key-down rather than navigating WebView history; every
        // other key keeps default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * All five actions go to the same receiver, which tells them apart by action string.
     */
    private void registerEventListeners() {
        Logger.log(TAG, Log.INFO, "registerEventListener");
        SodaEventBus.register(eventReceiver, "soda_event_type_close_bubble_request");
        SodaEventBus.register(eventReceiver, "soda_event_type_incoming_message");
        SodaEventBus.register(eventReceiver, "soda_event_type_js_close");
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_session_updated");
        SodaEventBus.register(eventReceiver, "soda_event_type_bubble_execute_js_request");
    }

    private void unregisterEventListeners() {
        Logger.log(TAG, Log.INFO, "unregisterEventListener");
        SodaEventBus.unregister(eventReceiver);
    }

    private void applyImmersiveMode() {
        Logger.log(TAG, Log.INFO, "initImmersiveMode");
        // API 19 and up hides the navigation bar in sticky immersive mode; older versions only set
        // the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Locks orientation when the bubble lists exactly one of PORTRAIT and LANDSCAPE. For example,
     * with ["PORTRAIT"] on a landscape screen, rotating becomes true and portrait is requested. A
     * list with both, neither or other values leaves orientation unlocked, and a null list skips
     * the check. The result says whether a rotation was triggered.
     */
    private boolean rotateIfNeeded() {
        Logger.log(TAG, Log.INFO, "rotateIfNeeded");

        boolean rotating = false;

        boolean portraitOnly;
        boolean landscapeOnly;

        if (bubbleDetails.getOrientations() != null) {
            final int currentOrientation = getResources().getConfiguration().orientation;

            portraitOnly = !bubbleDetails.getOrientations().contains("LANDSCAPE") &&
                    bubbleDetails.getOrientations().contains("PORTRAIT");

            landscapeOnly = bubbleDetails.getOrientations().contains("LANDSCAPE") &&
                    !bubbleDetails.getOrientations().contains("PORTRAIT");

            if (portraitOnly) {
                Logger.log(TAG, Log.INFO, "Bubble supports only portrait.");
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Logger.log(TAG, Log.DEBUG, "Current is landscape, rotating to portrait.");
                    rotating = true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (landscapeOnly) {
                Logger.log(TAG, Log.INFO, "Bubble supports only landscape");
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    Logger.log(TAG, Log.DEBUG, "Current is portrait, rotating to landscape.");
                    rotating = true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        Logger.log(TAG, Log.DEBUG, "rotating: " + rotating);
        return rotating;
    }

    /**
     * Order matters: closed is set first to block a second run, events and URLs go out while
     * bubbleDetails and sodaContext are still in use, and the WebView is destroyed last.
     */
    private void finishBubble() {
        Logger.log(TAG, Log.INFO, "doFinish");
        closed = true;
        DurationUtils.callUrl(this, bubbleDetails.getCloseUrl());
        SodaEventBus.post(new BubbleClosedEvent(sodaContext.getContextId(), bubbleDetails.getId()));
        // With propagate false the payload is looked up but never pushed into the page.
        sendUnreadPayload(false);
        destroyWebView();
    }

    /**
     * webViewDestroyed is set before the null check, so page callbacks stop acting even if there
     * is no WebView. The WebView is detached from its parent, paused, stopped, emptied and
     * destroyed. If any step throws, the error is logged and webView stays non-null.
     */
    private void destroyWebView() {
        Logger.log(TAG, Log.INFO, "destroyWebView");
        webViewDestroyed = true;
        if (webView != null) {
            try {
                final ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                NetworkUtil.pauseWebView(webView);
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
                Logger.log(TAG, Log.DEBUG, "destroyWebView success");
            } catch (final Exception e) {
                Logger.log(TAG, Log.ERROR, "destroyWebView failed: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The first call builds the whole view tree and loads the page. Later calls (webView non-null)
     * re-enable JavaScript, resume the WebView, push any unread payload and report a return from
     * background.
     */
    private void initWebView() {
        if (webView == null) {
            Logger.log(TAG, Log.INFO, "initWebView1");
            final RelativeLayout layout = new RelativeLayout(this);
            // A RelativeLayout holds the WebView at full size with a 50dp progress bar centred on
            // top.
            setContentView(layout);

            webView = new WebView(this);
            progressBar = new ProgressBar(getApplicationContext());
            progressBar.setVisibility(View.INVISIBLE);
            // The WebView shows the loading-indicator colour until onPageFinished makes it
            // transparent; behind it the content view is a fixed grey.
            setWebViewBackground(getLoadingIndicatorColor());

            getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(0xFF777777);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            // allow javascript execution
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());

            // Returning true consumes long presses, so the WebView's default long-press handling
            // never runs.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.setLongClickable(false);
            // Added before loadUrl so the page sees BubbleAPI on its first load.
            webView.addJavascriptInterface(createJsInterface(), "BubbleAPI");

            // send bubble displayed event
            SodaEventBus.post(new BubbleDisplayedEvent(sodaContext.getContextId(), bubbleDetails.getId()));

            // open click impression on show.
            openUrl(bubbleDetails.getClickUrl());
            // The URL carries the session id when one is known.
            webView.loadUrl(buildBubbleUrl());
            webView.setWebViewClient(new BubbleWebViewClient());

            final LayoutParams webViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            final LayoutParams progressBarLayoutParams = new LayoutParams(
                    AppInfoUtil.dpToPx(getApplicationContext(), 50),
                    AppInfoUtil.dpToPx(getApplicationContext(), 50));
            progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(webView, webViewLayoutParams);
            layout.addView(progressBar, progressBarLayoutParams);
        } else {
            Logger.log(TAG, Log.INFO, "initWebView2");
            webView.getSettings().setJavaScriptEnabled(true);
            NetworkUtil.resumeWebView(webView);
            checkUnreadMessages();
            if (wasInBackground) {
                SodaEventBus.post(new BubbleReturnedFromBackgroundEvent(
                        sodaContext.getContextId(), bubbleDetails.getId()));
                wasInBackground = false;
            }
        }
    }

    private void setWebViewBackground(int color) {
        webView.setBackgroundColor(color);
    }

    /**
     * Falls back to white when the metadata colour string makes Color.parseColor throw, for
     * example when it is malformed or null.
     */
    private int getLoadingIndicatorColor() {
        int color = Color.WHITE;
        try {
            color = Color.parseColor(MetaData.getInstance().getBubbleNativeLoadingIndicatorBgColor());
        } catch (Exception e) {
            Logger.log(TAG, Log.DEBUG, "Failed to parse color string: " + e.getLocalizedMessage());
        }
        return color;
    }

    /**
     * Without a session id, or when adding the parameter throws, the stored bubbleUrl is used
     * unchanged.
     */
    private String buildBubbleUrl() {
        Logger.log(TAG, Log.INFO, "Building bubble url from: " + bubbleUrl);
        String url;
        if (sessionId != null) {
            try {
                url = DurationUtils.addUrlParameter(bubbleUrl, "sessionId", sessionId);
            } catch (Exception e) {
                Logger.log(TAG, Log.ERROR, "Failed to parse bubble url with error: " + e.getLocalizedMessage());
                url = bubbleUrl;
            }
        } else {
            url = bubbleUrl;
        }
        return url;
    }

    private void openUrl(String url) {
        DurationUtils.callUrl(this, url);
    }

    /**
     * The interface gets the application context from AppContextProvider plus the bubble's id and
     * permission list.
     */
    private BubbleJSInterface createJsInterface() {
        List<String> clientPermissions = bubbleDetails.getPermissions();

        return new BubbleJSInterface(
                AppContextProvider.getContext(),
                sodaContext,
                bubbleDetails.getId(),
                clientPermissions);
    }

    /**
     * Public and callable from any thread; the JavaScript call always runs on the UI thread.
     */
    public void executeJs(final String name, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppInfoUtil.callJavaScript(webView, name, args);
            }
        });
    }

    private void checkUnreadMessages() {
        sendUnreadPayload(true);
    }

    /**
     * The lookup always happens. The payload is only pushed, through setPayload on the main
     * looper, when propagate is true and both the WebView and the payload are non-null.
     */
    private void sendUnreadPayload(boolean propagate) {
        Logger.log(TAG, Log.INFO, "checkUnreadMessage: propagate = " + propagate);
        final String payload = MessageCallbacks.getUnreadPayload(
                sodaContext.getContextId(), bubbleDetails.getId(), sessionId);
        if (webView != null && payload != null && propagate) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppInfoUtil.callJavaScript(webView, "setPayload", payload);
                }
            });
        }
    }

    private boolean isScreenInteractive() {
        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // API 20 and up uses isInteractive; older versions fall back to isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    /**
     * One instance is created per WebView, so impressionSent limits the impression URL to one call
     * per built WebView, even when several pages finish loading.
     */
    private class BubbleWebViewClient extends WebViewClient{
        private boolean impressionSent = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.log(TAG, Log.DEBUG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            if (!webViewDestroyed) {
                showLoadingIndicator();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log(TAG, Log.DEBUG, "onPageFinished: " + url);
            super.onPageFinished(view, url);
            // After teardown these steps are skipped, because the progress bar and background
            // belong to a destroyed view.
            if (!webViewDestroyed) {
                sendImpression();
                hideLoadingIndicator();
                setWebViewBackground(Color.TRANSPARENT);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.log(TAG, Log.ERROR, "onReceivedError: Code = " + errorCode + ", Description = " + description);
            hideLoadingIndicator();
            SodaActivity.this.finish();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(TAG, Log.INFO, "shouldOverrideUrlLoading: " + url);
            boolean isOpened = false;

            // Both helpers always return true, even when starting the activity fails. That means
            // the WebView never loads tel: or market URLs itself, while every other URL falls
            // through to the default handling.
            if (url.startsWith("tel:")) {
                isOpened = openDialer(url);
            } else if (DurationUtils.isMarketUrl(url)) {
                isOpened = openExternalLink(url);
            }
            return (isOpened) ? true : super.shouldOverrideUrlLoading(view, url);
        }

        private void showLoadingIndicator() {
            // The indicator is shown only when metadata enables it; hiding uses GONE and happens
            // only if it is currently visible.
            if (MetaData.getInstance().isBubbleNativeLoadingIndicator()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void hideLoadingIndicator() {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * The flag is set before the call, so the impression is never retried even if calling the
         * URL fails.
         */
        private void sendImpression(){
            if (!impressionSent) {
                impressionSent = true;
                openUrl(bubbleDetails.getBubbleImpUrl());
            }
        }

        private boolean openExternalLink(String url) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger.log(TAG, Log.ERROR, "Failed to handle market intent: " + e.getLocalizedMessage());
            }
            return true;
        }

        private boolean openDialer(String url) {
            try {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger.log(TAG, Log.ERROR, "Failed to handle call intent: " + e.getLocalizedMessage());
            }
            return true;
        }
    }
}
