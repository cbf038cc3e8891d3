/*
 * Screen telling the user that this version is too old. Its button opens the app's store page,
 * looked up by package name. createIntent gives other code an explicit intent to start it.
 */
package com.startapp.quicksearchbox.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.startapp.quicksearchbox.QsActivity;
import com.startapp.quicksearchbox.R;

/**
 * Tells the user that this version is too old and offers to open its store page.
 */
public class UpdateActivity extends QsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, UpdateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update);
        ((TextView) findViewById(R.id.message)).setText(
                getString(R.string.update_required, getString(R.string.app_name)));
        findViewById(R.id.update).setOnClickListener(this::onUpdateClick);
    }

    @SuppressWarnings("UnusedParameters")
    public void onUpdateClick(View view) {
        // Clicks are ignored while the screen is not resumed, for example a tap delivered after
        // onPause, so the store page is not opened from a screen being left.
        if (isPaused()) return;
        // The store page is addressed by this app's package name.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }
}
