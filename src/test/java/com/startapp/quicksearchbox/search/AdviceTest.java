/*
 * Opens the search screen three times in a row with the same query and follows the advice snackbar
 * across them. The first screen uses the snackbar's action, the second taps the snackbar itself,
 * and the third checks that it no longer appears. Each screen is closed before the next one opens,
 * so the dismissal has to outlive the activity for the last check to pass.
 */
package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.startapp.quicksearchbox.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While a source lacks its permission, typing shows the advice snackbar; its action opens
 * settings; a tap on it hides it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

    @Before
    public void setUp() {
        // Unlike the other search tests, this one grants no source permissions, and that is what
        // gives the advice a reason to show.
        SearchScreen.turnWebSearchOff();
    }

    @Test
    public void adviceOpensSettingsAndOnceTappedStaysHidden() {
        SearchScreen screen = new SearchScreen();
        screen.type("cat");
        assertTrue(screen.activity.advice.isShownOrQueued());
        // The action button is looked up by the Material library's snackbar action id; clicking it
        // should start the settings screen.
        screen.activity.advice.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        screen.close();

        screen = new SearchScreen();
        screen.type("cat");
        // A tap on the snackbar's own view, not its action, is the dismissal that the test expects
        // to clear the field to null.
        screen.activity.advice.getView().performClick();
        assertNull(screen.activity.advice);
        screen.close();

        // A brand-new activity shows whether the dismissal was kept beyond the screen that
        // received it.
        screen = new SearchScreen();
        screen.type("cat");
        assertNull(screen.activity.advice);
        screen.close();
    }
}
