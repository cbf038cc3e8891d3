package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.startapp.quicksearchbox.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: while a source lacks its permission, typing shows the advice snackbar; its action opens
 * settings; a tap on it hides it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

    private SearchScreen screen;

    @Before
    public void setUp() {
        SearchScreen.turnWebSearchOff();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void adviceOpensSettingsAndOnceTappedStaysHidden() {
        screen = new SearchScreen();
        if (Boolean.getBoolean("noanchor")) {
            ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) screen.activity.fab.getLayoutParams()).setAnchorId(View.NO_ID);
        }
        screen.type("cat");
        assertTrue(screen.activity.advice.isShownOrQueued());
        screen.activity.advice.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(screen.activity.advice);
    }
}
