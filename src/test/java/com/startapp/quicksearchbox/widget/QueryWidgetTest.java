/*
 * Checks the overlay that a home-screen widget tap opens. The widget's click starts
 * QueryWidgetActivity, which places its search field over the widget using the intent's source
 * bounds. It then sends the typed text to SearchActivity as an ACTION_SEND intent and finishes.
 * openOverlay always attaches bounds, so tests that use it reach the overlay; the last test leaves
 * bounds out to reach the path that skips it. Started activities are read from the application's
 * shadow, so each nextStarted call consumes one intent in start order.
 */
package com.startapp.quicksearchbox.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QueryWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private QueryWidgetActivity openOverlay(Intent intent) {
        // Left 40 and top 300 are what the first test later expects as the root's padding; the
        // right and bottom edges are not asserted.
        intent.setSourceBounds(new Rect(40, 300, 1000, 420));
        return Robolectric.buildActivity(QueryWidgetActivity.class, intent).setup().get();
    }

    private Intent nextStarted() {
        // Returns null once the queue is empty, which outsideTapClosesWithoutSearching relies on
        // to show nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void widgetTapOpensOverlayWhoseTextGoesToSearch() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Builds the widget from the real layout, so the click goes through the provider's own
        // pending intent rather than one made by the test.
        int widgetId = shadowOf(manager).createWidget(QueryWidgetProvider.class, R.layout.w_query);
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.clickable).performClick();
        Intent opened = nextStarted();
        assertEquals(QueryWidgetActivity.class.getName(), opened.getComponent().getClassName());

        QueryWidgetActivity activity = openOverlay(opened);
        View root = activity.findViewById(R.id.root);
        EditText query = activity.findViewById(R.id.query);
        // the query lies over the widget's bounds, in the text's place beside the icon
        assertEquals(40, root.getPaddingLeft());
        assertEquals(300, root.getPaddingTop());
        // The query shares a parent with the icon and the widget's text view is absent, which
        // shows the query took the text's place in the overlay's row.
        assertSame(activity.findViewById(R.id.icon).getParent(), query.getParent());
        assertNull(activity.findViewById(R.id.text));

        query.setText("weather");
        activity.findViewById(R.id.icon).performClick();
        Intent sent = nextStarted();
        assertEquals(SearchActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("weather", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardActionSendsTrimmedTextAndBlankTextNone() {
        QueryWidgetActivity activity = openOverlay(new Intent(app, QueryWidgetActivity.class));
        EditText query = activity.findViewById(R.id.query);
        // Spaces on both sides must be stripped; the blank case below shows that text which is
        // empty after trimming leaves the extra out entirely rather than sending an empty string.
        query.setText("  cats  ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("cats", nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        activity = openOverlay(new Intent(app, QueryWidgetActivity.class));
        ((EditText) activity.findViewById(R.id.query)).setText("   ");
        activity.findViewById(R.id.icon).performClick();
        Intent sent = nextStarted();
        assertEquals(SearchActivity.class.getName(), sent.getComponent().getClassName());
        assertFalse(sent.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void outsideTapClosesWithoutSearching() {
        QueryWidgetActivity activity = openOverlay(new Intent(app, QueryWidgetActivity.class));
        activity.findViewById(R.id.root).performClick();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void withoutBoundsGoesStraightToSearch() {
        // Only create() is run, so the hand-off to search and the finish must both happen during
        // creation, before the activity is resumed.
        ActivityController<QueryWidgetActivity> controller =
                Robolectric.buildActivity(QueryWidgetActivity.class, new Intent(app, QueryWidgetActivity.class)).create();
        Intent sent = nextStarted();
        assertEquals(SearchActivity.class.getName(), sent.getComponent().getClassName());
        assertFalse(sent.hasExtra(Intent.EXTRA_TEXT));
        assertTrue(controller.get().isFinishing());
    }
}
