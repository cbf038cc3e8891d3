/*
 * Opens a URL through SmartRedirectService and then launches whatever that URL finally resolves
 * to. On first creation it starts the service with its intent's data. While resumed it is
 * registered as the client for that URL, so a result that arrives while it is paused waits in the
 * service until the next resume. When resolved, it finishes and opens the final URL, or a store
 * page for an expected package when the final URL does not mention that package.
 */
package com.startapp.smartredirect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;

public class SmartRedirectActivity extends Activity implements SmartRedirectClient {
    private static final String LOG_TAG = "SmartRedirectActivity";

    public static final String EXTRA_LAYOUT_ID = "layout.id";
    public static final String EXTRA_PACKAGE_NAME = "package.name";
    public static final String EXTRA_ERROR_STRING_ID = "error.string.id";
    public static final String EXTRA_PREVENT_BACK = "prevent.back";

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns off the opening transition; finish does the same for the closing one.
        overridePendingTransition(0, 0);

        // A layout id of 0 means no extra was given, so no content view is set.
        int layoutId = getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0);
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // Requires the intent to carry a data URI; without one, toString on null throws. This
        // string is the key the service uses for results and clients.
        url = getIntent().getData().toString();

        // Only on first creation, so a recreated activity does not queue the same URL a second
        // time.
        if (savedInstanceState == null) {
            Intent serviceIntent = new Intent(this, SmartRedirectService.class);
            serviceIntent.setData(getIntent().getData());
            startService(serviceIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the service already has a result for this URL, addClient calls onResolved right here
        // during resume.
        SmartRedirectService.addClient(url, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once unregistered, a result that arrives is stored by the service until the next
        // onResume.
        SmartRedirectService.removeClient(url);
    }

    @Override
    public void onBackPressed() {
        // With EXTRA_PREVENT_BACK set, back presses are ignored, so the user cannot leave before
        // resolution.
        if (getIntent().getBooleanExtra(EXTRA_PREVENT_BACK, false)) {
            return;
        }

        super.onBackPressed();
    }


    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    public void onResolved(String url, String realUrl) {
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        if (packageName != null && !realUrl.contains(packageName)) {
            setResult(RESULT_FIRST_USER);
            realUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dstartapp";
        }

        // Finishes before launching; launch uses the application context because this activity is
        // going away.
        finish();
        launch(getApplicationContext(), realUrl, getIntent().getIntExtra(EXTRA_ERROR_STRING_ID, 0));
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the start runs after the current call
     * returns. If no activity matches the VIEW intent, or starting it throws, a toast shows the
     * error string, unless its id is 0.
     */
    private static void launch(final Context context, final String resolvedUrl, final int errorStringId) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resolvedUrl));
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                        0);
                if (activities.size() > 0) {
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TASK clears that task first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Throwable t) {
                        if (errorStringId != 0) {
                            Toast.makeText(context, errorStringId, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (errorStringId != 0) {
                        Toast.makeText(context, errorStringId, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
