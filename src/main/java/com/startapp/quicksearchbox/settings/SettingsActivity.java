/*
 * Hosts the settings fragment and returns its outcome to the caller when the fab is pressed. The
 * fragment is created once and found again by its "settings" tag after recreation. onFabClick
 * reads the fragment's change and order flags, builds a result intent only if at least one is
 * true, and only then sets RESULT_OK. Otherwise the caller receives the default result, so
 * RESULT_OK always comes with an intent. The extra keys CHANGES and ORDER_CHANGED are the names
 * the caller reads back.
 */
package com.startapp.quicksearchbox.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.startapp.quicksearchbox.QsActivity;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.utils.CompatUtils;

public class SettingsActivity extends QsActivity {
    public static final String CHANGES = "changes";
    public static final String ORDER_CHANGED = "order.changed";

    private SettingsFragment fragmentSettings;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::onFabClick);
        CompatUtils.setDrawableTint(fab, android.R.color.white);

        if (savedInstanceState == null) {
            fragmentSettings = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragmentSettings, "settings")
                .commit();
        } else {
            // The fragment is looked up by tag, so it is null if restoration failed, and
            // onFabClick then reports nothing.
            fragmentSettings = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressWarnings("UnusedParameters")
    public void onFabClick(View view) {
        if (isPaused()) return;
        if (fragmentSettings!=null) {
            Intent resultIntent = null;
            resultIntent = putExtraIf(resultIntent, fragmentSettings.hasChanges(), CHANGES, true);
            resultIntent = putExtraIf(resultIntent, fragmentSettings.isOrderChanged(), ORDER_CHANGED, true);
            if (resultIntent != null)
                setResult(RESULT_OK, resultIntent);
        }
        // Finishing after the transition plays the shared fab transition that started this screen
        // in reverse.
        supportFinishAfterTransition();
    }

    /**
     * The intent is created lazily on the first true condition and otherwise returned unchanged,
     * so it stays null exactly when no condition held.
     */
    private static Intent putExtraIf(Intent intent, boolean condition, String name, boolean value) {
        if (condition) {
            if (intent == null)
                intent = new Intent();
            intent.putExtra(name, value);
        }
        return intent;
    }
}
