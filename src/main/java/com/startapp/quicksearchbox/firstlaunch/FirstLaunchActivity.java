/*
 * Lists search engines that are unavailable until permissions are granted, and lets the user grant
 * the permissions or skip. Every way out finishes with RESULT_OK: Skip, all permissions granted,
 * or no engines left to list. onCreate and each denied request go through updateText, which
 * finishes as soon as the adapter has no names to show. Allow either requests the permissions or,
 * after an earlier request this instance made that can no longer show a rationale, opens the app's
 * settings page.
 */
package com.startapp.quicksearchbox.firstlaunch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.QsActivity;
import com.startapp.quicksearchbox.R;

public class FirstLaunchActivity extends QsActivity {

    RecyclerView recycler;
    TextView explanation;
    PermissionsDependentSourcesAdapter adapter;
    /**
     * Set on the first request from this instance; it separates "never asked" from "denied for
     * good", since both can report no rationale.
     */
    private boolean requested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_first_launch);
        findViewById(R.id.skip).setOnClickListener(this::onSkip);
        findViewById(R.id.allow).setOnClickListener(this::onAllow);
        explanation = findViewById(R.id.explanation);
        recycler = findViewById(R.id.recycler);
        // The grid never scrolls itself, so every engine tile is laid out at once in two columns.
        recycler.setLayoutManager(
                new GridLayoutManager(getContext(), 2){
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
        adapter = new PermissionsDependentSourcesAdapter(
                getContext(),
                Qs.getSearchEngineProvider(getContext()));
        recycler.setAdapter(adapter);

        updateText();
    }

    private void updateText() {
        String displayNamesMerged = adapter.getDisplayNamesMerged();
        // A null value means the adapter lists no engines that still need a permission.
        if (displayNamesMerged != null) {
            explanation.setText(
                    getString(
                            R.string.fmt_grant_access_explanation,
                            getString(R.string.app_name),
                            displayNamesMerged
                    ));
        } else {
            // No permission needed
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids remove the exit transition.
        overridePendingTransition(0, 0);
    }

    public void onSkip(View view) {
        if (isPaused()) return;
        setResult(RESULT_OK);
        finish();
    }

    public void onAllow(View view) {
        if (isPaused()) return;
        String[] permissionsRequired = adapter.getPermissionsRequired();
        // Starts true and is ANDed, so a single permission without a rationale makes it false. The
        // array always holds at least the location permission.
        boolean showRationale = true;
        for (String permission : permissionsRequired) {
            showRationale &= shouldShowRequestPermissionRationale(permission);
        }
        if (!showRationale && requested) {
            // Permissions permanently denied - open app settings
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        } else {
            // Request permissions to enable relevant search engines
            requested = true;
            requestPermissions(permissionsRequired, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denial refreshes the list, since some engines may have become available, and
        // rewrites the text, which may finish the activity. An empty grantResults array skips the
        // loop and finishes with RESULT_OK.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                adapter.notifyDataSetChanged();
                updateText();
                return;
            }
        }

        setResult(RESULT_OK);
        finish();
    }

}
