/*
 * Seeds the app's shared history store with launcher-app items built by app(), opens the search
 * screen, and checks the history list, the results list and the store. titles() reads the store's
 * ranked items for comparison, and HistoryStoreTest uses it as well. setUp turns web suggestions
 * off and grants every source permission, so neither the network nor the advice snackbar gets in
 * the way. tearDown closes the screen, so each test must assign screen.
 */
package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.core.engines.localapps.LocalAppsEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.VariedArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * An empty query shows history; a tapped result opens and is recorded; a result that
 * cannot open shows a toast and leaves history.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchScreen screen;

    @Before
    public void setUp() {
        SearchScreen.turnWebSearchOff();
        SearchScreen.grantSourcePermissions();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void emptyQueryShowsHistoryMostUsedFirst() {
        // Atlas is chosen twice and Banjo once, so Atlas is expected first.
        HistoryStore store = Qs.getHistoryStore(app);
        store.saveChoice(app("com.example.atlas", "Atlas"));
        store.saveChoice(app("com.example.atlas", "Atlas"));
        store.saveChoice(app("com.example.banjo", "Banjo"));

        screen = new SearchScreen();
        assertEquals(Arrays.asList("Atlas", "Banjo"), SearchScreen.rows(screen.history()));
        assertTrue(screen.history().isShown());

        // Any typed text hides the history list; setting the query back to empty shows it again.
        screen.type("b");
        assertFalse(screen.history().isShown());
        screen.type("");
        assertTrue(screen.history().isShown());
    }

    @Test
    public void tappedResultOpensAndIsRecorded() throws Exception {
        // Registers an activity with a launcher filter in Robolectric's package manager, so the
        // apps source has an app labelled Catalog to match "cata".
        ComponentName component = new ComponentName("com.example.catalog", "com.example.catalog.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = "Catalog";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);

        screen = new SearchScreen();
        screen.type("cata");
        // Results arrive from the engines' threads, so the test polls until the row appears
        // instead of reading the list at once.
        SearchScreen.awaitRows(screen.results(), rows -> rows.contains("Catalog"));
        // Position 1 is the first result row, under the source header at position 0.
        SearchScreen.row(screen.results(), 1).performClick();

        // The click should launch that exact component and leave it as the only entry in history.
        assertEquals(component, shadowOf(screen.activity).getNextStartedActivity().getComponent());
        assertEquals(Collections.singletonList("Catalog"), titles(Qs.getHistoryStore(app)));
    }

    @Test
    public void resultThatCannotOpenShowsToastAndLeavesHistory() {
        // An app used before and since removed: its launch fails.
        Qs.getHistoryStore(app).saveChoice(app("com.example.gone", "Gone"));
        // checkActivities(true) makes starting an activity the package manager cannot resolve
        // throw, which is how the removed app fails to open here.
        shadowOf(app).checkActivities(true);

        screen = new SearchScreen();
        // Position 0 of history is "Gone", the only saved choice.
        SearchScreen.row(screen.history(), 0).performClick();

        assertEquals(app.getString(com.startapp.quicksearchbox.R.string.couldnt_open_this_item), ShadowToast.getTextOfLatestToast());
        // The item that failed to open has to disappear from both the visible list and the store.
        assertEquals(Collections.emptyList(), SearchScreen.rows(screen.history()));
        assertEquals(Collections.emptyList(), titles(Qs.getHistoryStore(app)));
    }

    /**
     * Builds a result tagged with the apps engine id and titled with the label; its data pairs the
     * package name with the package name followed by ".Main".
     */
    static ResultItem app(String packageName, String label) {
        return ResultItem.builder()
                .setEngineId(LocalAppsEngine.class.getName())
                .setTitle(label)
                .setData(new VariedArray(packageName, packageName + ".Main"))
                .build();
    }

    /**
     * Collects the titles of the store's recent items in the order the store returns them.
     */
    static java.util.List<String> titles(HistoryStore store) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (ResultItem item : store.getRecentItems()) {
            titles.add(item.title());
        }
        return titles;
    }
}
