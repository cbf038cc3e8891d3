/*
 * Opens the search screen with web suggestions off and every permission granted, then works its
 * controls through the activity's fields and view ids and reads the query text back. A web search
 * is recognised by the intent it starts: the redirect activity, with a search URL whose query is
 * percent-encoded, so a space becomes %20. tearDown closes the screen, so each test must open one.
 */
package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;
import com.startapp.smartredirect.SmartRedirectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The search icon and the keyboard action search the web; Clear empties the query; a row's
 * edit action puts its text in the query; text shared in lands in the query.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryActionsTest {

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
    public void searchIconAndKeyboardActionSearchTheWebAndClearEmptiesTheQuery() {
        screen = new SearchScreen();
        screen.type("cat videos");

        // The icon and the keyboard action are checked one after the other. Each
        // getNextStartedActivity takes one intent off the queue, so the second check sees only the
        // keyboard action's launch.
        screen.activity.findViewById(R.id.icon).performClick();
        assertWebSearch(shadowOf(screen.activity).getNextStartedActivity());
        screen.activity.fragmentQuery.query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertWebSearch(shadowOf(screen.activity).getNextStartedActivity());

        screen.activity.findViewById(R.id.clear).performClick();
        // Runs the work posted on the main looper before the query and the history are read.
        ShadowLooper.idleMainLooper();
        assertEquals("", screen.query());
        assertTrue(screen.history().isShown());
    }

    @Test
    public void editActionOfARowPutsItsTextInTheQuery() {
        // The saved query starts with two spaces; the edit action is expected to drop them and add
        // one trailing space, giving "weather today ".
        Qs.getHistoryStore(RuntimeEnvironment.getApplication()).saveChoice(GoogleSearchEngine.buildResultItem(
                RuntimeEnvironment.getApplication(), GoogleSearchEngine.class, "  weather today"));
        screen = new SearchScreen();

        SearchScreen.row(screen.history(), 0).findViewById(R.id.edit).performClick();

        assertEquals("weather today ", screen.query());
    }

    @Test
    public void sharedTextLandsInTheQuery() {
        screen = new SearchScreen();
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " shared words ");
        // Pause, new intent, resume is the order an open activity goes through when text is sent
        // to it; the spaces around the shared text are expected to be trimmed.
        screen.controller.pause().newIntent(send).resume();
        ShadowLooper.idleMainLooper();

        assertEquals("shared words", screen.query());
    }

    /**
     * Checks that an intent is a web search for "cat videos" routed through the redirect activity.
     */
    private static void assertWebSearch(Intent intent) {
        assertEquals(SmartRedirectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://google.com/search?q=cat%20videos", intent.getDataString());
    }
}
