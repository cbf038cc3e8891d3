/*
 * Runs the search screen. A query fragment sends its text changes to onTextChanged, which shows a
 * history fragment for empty text and otherwise shows a results fragment that the search machine
 * feeds. The search machine runs, and the two buses deliver events here, only between onResume and
 * onPause. Text that arrives while the machine isn't alive sets refreshRequired, and onPostResume
 * then replays the current query through refresh. The settings, first-launch and result screens
 * are started for a result. onActivityResult turns their answers into flags that onPostResume
 * consumes on the next resume, next to an advice snackbar and a retried ad banner.
 */
package com.startapp.quicksearchbox.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.QsActivity;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.about.AboutActivity;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.events.SecurityEvent;
import com.startapp.quicksearchbox.core.machine.SearchMachine;
import com.startapp.quicksearchbox.core.utils.VersionComparator;
import com.startapp.quicksearchbox.firstlaunch.FirstLaunchActivity;
import com.startapp.quicksearchbox.settings.SettingsActivity;
import com.startapp.quicksearchbox.update.UpdateActivity;
import com.startapp.quicksearchbox.utils.CompatUtils;
import com.startapp.quicksearchbox.utils.KeyboardUtils;

import io.start.ad.supervisor.AdBanner;
import io.start.ad.supervisor.Utils;

public class SearchActivity extends QsActivity implements QueryFragment.Client, TextWatcher {
    private static final String LOG_TAG = SearchActivity.class.getSimpleName();
    /**
     * The request codes only need to differ from each other, so onActivityResult can tell the
     * three launched screens apart.
     */
    private static final int RC_SETTINGS = 1001;
    private static final int RC_FIRST_LAUNCH = 1002;
    private static final int RC_RESULT = 1003;

    FragmentManager fm;
    QueryFragment fragmentQuery;
    HistoryFragment fragmentHistory;
    ResultsFragment fragmentResults;
    FloatingActionButton fab;
    View coordinator;
    /**
     * Set false at the end of onResume and true at the start of onPause.
     */
    boolean paused;
    SearchMachine searchMachine;
    Snackbar advice;
    /**
     * Set after recreation, when settings report changes, or when text arrived while the machine
     * wasn't alive; onPostResume clears it and re-runs the query once.
     */
    private boolean refreshRequired;
    /**
     * Raised only after the first-launch screen returns RESULT_OK, so that onPostResume shows the
     * keyboard on the query.
     */
    private boolean requestFocusForQuery;
    /**
     * Text from an ACTION_SEND intent, held until onPostResume can put it into the query fragment.
     */
    private String intentText;
    /**
     * Read from preferences only in onCreate, and cleared by every hideAdvice, so the advice can
     * appear again only in a new activity instance unless it was banished.
     */
    private boolean adviceAllowed;
    /**
     * Set from the settings result and consumed in onPostResume before any refresh, so results are
     * reordered before the query re-runs.
     */
    private boolean settingsOrderChanged;
    private static final String FIRST_LAUNCH_ACTIVITY_DISPLAYED = "cd2871d1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search);
        coordinator = findViewById(R.id.coordinator);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::onFabClick);
        CompatUtils.setDrawableTint(fab, android.R.color.white);
        fm = getSupportFragmentManager();

        // On a fresh start the results fragment is added hidden, so history shows for the empty
        // query; after recreation the fragment manager has restored all three, so they are looked
        // up by container.
        if (savedInstanceState == null) {
            fragmentQuery = new QueryFragment();
            fragmentHistory = new HistoryFragment();
            fragmentResults = new ResultsFragment();
            fm.beginTransaction()
                .add(R.id.query_container, fragmentQuery, "query")
                .add(R.id.history_container, fragmentHistory, "history")
                .add(R.id.results_container, fragmentResults, "results")
                .hide(fragmentResults)
                .commit();
        } else {
            fragmentQuery = (QueryFragment) fm.findFragmentById(R.id.query_container);
            fragmentHistory = (HistoryFragment) fm.findFragmentById(R.id.history_container);
            fragmentResults = (ResultsFragment) fm.findFragmentById(R.id.results_container);
            refreshRequired = true;
        }

        searchMachine = Qs.getSearchMachine(this);

        readAdviceAllowed();

        // onNewIntent calls parseIntent too, so shared text reaches the query whether the activity
        // is created or reused.
        parseIntent(getIntent());

        // Shown until it returns RESULT_OK. Any other result finishes this activity (see
        // onActivityResult). After recreation the screen started before is still pending.
        if (savedInstanceState == null && !isFirstLaunchActivityDisplayed()) {
            startActivityForResult(FirstLaunchActivity.class, RC_FIRST_LAUNCH);
            overridePendingTransition(0, 0);
        }

        refreshBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause undoes these steps in reverse order: it unregisters both buses and then stops
        // the machine.
        searchMachine.start();
        Qs.bus.register(this);
        SearchMachine.bus.register(this);
        paused = false;
        checkForUpdate();
    }

    /**
     * Runs on every resume. An empty remote value turns the check off; otherwise a negative
     * comparison of the fixed version string against the required one opens the update screen.
     */
    private void checkForUpdate() {
        String requiredVersion = Qs.getRemoteConfig().getString("required_version");
        if (!requiredVersion.isEmpty() &&
            VersionComparator.compareVersions("3.4.29", requiredVersion) < 0)
        {
            startActivity(UpdateActivity.createIntent(this));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Shared text wins and returns early; the other flags stay set and are handled on a later
        // resume.
        if (intentText != null) {
            // text shared to us through an ACTION_SEND intent
            final String query = intentText.trim();
            intentText = null;
            // The query is trimmed and set in a posted task, so it runs after the current resume
            // pass rather than inside it.
            new Handler().post(new Runnable() { @Override public void run() { fragmentQuery.setQuery(query); } });
            return;
        }
        if (settingsOrderChanged) {
            settingsOrderChanged = false;
            fragmentResults.onOrderChanged();
        }
        if (refreshRequired) {
            refreshRequired = false;
            refresh();
        }
        if (requestFocusForQuery) {
            requestFocusForQuery = false;
            // The keyboard is shown on the query view after a 100 ms delay.
            new Handler().postDelayed(new Runnable() { @Override public void run() { KeyboardUtils.show(fragmentQuery.query); } }, 100);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        Qs.bus.unregister(this);
        SearchMachine.bus.unregister(this);
        searchMachine.stop();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    /**
     * Only ACTION_SEND is read, and other actions leave intentText as it was; a send without
     * EXTRA_TEXT stores null, which onPostResume skips.
     */
    private void parseIntent(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            intentText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onFabClick(View view) {
        if (isPaused()) return;
        analytics.selectContent("settings", "fab");
        openSettings();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    /**
     * Only s is used, so refresh can call this with zero positions. FragmentTransaction.commit is
     * asynchronous, so onHide and onShow run before the swap is applied.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isPaused()) return;
        if (s.length()>0) {
            fm.beginTransaction().show(fragmentResults).hide(fragmentHistory).commit();
            fragmentHistory.onHide();
            String query = s.toString();
            fragmentResults.setQuery(query);
            if (searchMachine.isAlive())
                searchMachine.process(query);
            else
                refreshRequired = true;
            // While advice is allowed, every non-empty change calls showAdvice, which reuses one
            // snackbar instead of stacking new ones.
            if (adviceAllowed) showAdvice();
        } else {
            fm.beginTransaction().show(fragmentHistory).hide(fragmentResults).commit();
            fragmentHistory.onShow();
        }
    }

    @Override public void afterTextChanged(Editable s) {}

    @Override
    public TextWatcher getQueryTextWatcher() {
        // The activity itself is the watcher that QueryFragment gets through its Client interface.
        return this;
    }

    @Subscribe
    public void onResultClicked(ResultClickedEvent event) {
        // Items without an intent, and intents that no installed activity resolves, are ignored.
        // The choice goes into history before the launch and is taken out again if starting the
        // activity throws.
        Intent intent = searchMachine.intentOf(event.item());
        if (intent==null) return;
        if (intent.resolveActivity(getPackageManager())!=null) {
            fragmentHistory.saveChoice(event.item());
            try {
                startActivityForResult(intent, RC_RESULT);
            } catch (Throwable t) {
                Toast.makeText(getContext(), R.string.couldnt_open_this_item, Toast.LENGTH_SHORT).show();
                fragmentHistory.removeFromHistory(event.item());
            }
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Subscribe
    public void onSecurityEvent(SecurityEvent event) {
    }

    /**
     * Hiding here does not banish the advice, but adviceAllowed becomes false for this instance;
     * the fab is the shared element named "fab" for the transition.
     */
    private void openSettings() {
        hideAdvice();
        startActivityForResult(SettingsActivity.class, RC_SETTINGS,
            ActivityOptionsCompat.makeSceneTransitionAnimation(this, fab, "fab").toBundle());
    }

    private void readAdviceAllowed() {
        adviceAllowed = getPreferences(0).getBoolean("advice.allowed", true);
    }

    private void hideAdvice() {
        hideAdvice(false);
    }

    /**
     * With banishAdvice the preference is written as false, so readAdviceAllowed in later onCreate
     * calls keeps the advice off for good.
     */
    private void hideAdvice(boolean banishAdvice) {
        if (advice!=null) {
            advice.dismiss();
            advice = null;
        }
        if (banishAdvice) {
            getPreferences(0).edit().putBoolean("advice.allowed", false).apply();
        }
        adviceAllowed = false;
    }

    /**
     * Stops at the first engine that isn't available; if every engine is available, nothing is
     * shown. Clicking the snackbar body banishes the advice, while its action only opens settings.
     * The body listener is set again on each call.
     */
    private void showAdvice() {
        SearchEngineProvider provider = Qs.getSearchEngineProvider(this);
        for (String engine : provider.getEngines()) {
            if (provider.isEngineAvailable(engine)) continue;
            if (advice == null) {
                advice = Snackbar.make(coordinator, R.string.more_options, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            analytics.selectContent("settings", "advice");
                            openSettings();
                        }
                    });
            }
            if (!advice.isShownOrQueued()) advice.show();
            advice.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.selectContent("advice");
                    hideAdvice(true);
                }
            });
            break;
        }
    }

    /**
     * Called from onPostResume, after onResume has cleared paused and started the machine, so the
     * replayed query normally reaches the machine.
     */
    private void refresh() {
        if (fragmentQuery != null) {
            onTextChanged(fragmentQuery.getQuery(), 0, 0, 0);
        }
    }

    private boolean isFirstLaunchActivityDisplayed() {
        // getPreferences(0) opens this activity's private preferences, so the flag only controls
        // the first-launch screen started from here.
        return getPreferences(0).getBoolean(FIRST_LAUNCH_ACTIVITY_DISPLAYED, false);
    }

    private void setFirstLaunchActivityDisplayed(boolean displayed) {
        getPreferences(0).edit().putBoolean(FIRST_LAUNCH_ACTIVITY_DISPLAYED, displayed).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SETTINGS:
                if (resultCode==RESULT_OK) {
                    // SettingsActivity sets RESULT_OK only with a non-null intent, so data is
                    // present here. Each absent extra reads as false and keeps a pending refresh.
                    refreshRequired |= data.getBooleanExtra(SettingsActivity.CHANGES, false);
                    // Unlike CHANGES, which is OR-ed in, this overwrites any earlier value that
                    // onPostResume has not yet consumed.
                    settingsOrderChanged = data.getBooleanExtra(SettingsActivity.ORDER_CHANGED, false);
                }
                break;

            case RC_RESULT:
                // result code 1 reports a bad ad campaign
                if (resultCode == RESULT_FIRST_USER) {
                    analytics.selectContent("bad_ad_campaign");
                }
                break;

            case RC_FIRST_LAUNCH:
                if (resultCode==RESULT_OK) {
                    // Stored before the next resume, so later creations skip the first-launch
                    // screen.
                    setFirstLaunchActivityDisplayed(true);
                    requestFocusForQuery = true;
                } else
                    finish();
                break;

            default:
                break;
        }
    }

    public void showAbout(MenuItem item) {
        startActivity(AboutActivity.class);
    }

    /**
     * Returns without retrying when there is no banner or container. A null ad retries the whole
     * method after a fixed 5000 ms, unlike the doubling delay in SettingsFragment.
     */
    private void refreshBanner() {

        AdBanner smartBanner = Qs.getAdManager(this).getBanner("banner");
        ViewGroup container = findViewById(R.id.banner_container);

        if (smartBanner == null || container == null)
            return ;

        Utils.once(smartBanner.load(320, 50), this, ad -> {

            if (ad != null) {
                container.addView(ad);
                container.setVisibility(View.VISIBLE);
            } else {
                container.postDelayed(this::refreshBanner, 5000);
            }

        });
    }

}
