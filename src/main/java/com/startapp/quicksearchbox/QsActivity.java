/*
 * Base activity that fetches the shared analytics object, tracks whether the screen is between
 * onResume and onPause, and starts other screens by class. isPaused is true before the first
 * onResume and again after each onPause.
 */
package com.startapp.quicksearchbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: analytics, the paused state and starting screens by class.
 */
public class QsActivity extends AppCompatActivity {
    protected QsAnalytics analytics;
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is set from the very start of creation.
        analytics = QsAnalytics.get(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so isPaused already reports true while the pause is
        // handled.
        resumed = false;
        super.onPause();
    }

    public boolean isPaused() {
        return !resumed;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Builds an explicit Intent from this activity and the target class.
     */
    public void startActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void startActivityForResult(Class<?> activityClass, int requestCode) {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }

    public void startActivityForResult(Class<?> activityClass, int requestCode, Bundle options) {
        startActivityForResult(new Intent(this, activityClass), requestCode, options);
    }
}
