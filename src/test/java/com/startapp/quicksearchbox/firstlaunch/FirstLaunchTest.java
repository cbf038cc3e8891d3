/*
 * Drives FirstLaunchActivity under Robolectric, granting or denying permissions through the shadow
 * application and reading the screen's source list back from its RecyclerView. The expected list
 * is built from the app's own SearchEngineProvider, keeping the engines it reports as unavailable,
 * so the checks follow whatever engines are registered. Further tests cover Skip and Allow, the
 * denial path that ends in the app's system settings, finishing at once when nothing is missing,
 * and how SearchActivity starts the screen for a result until it comes back RESULT_OK, including
 * across a recreate.
 */
package com.startapp.quicksearchbox.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.calendar.CalendarSearchEngine;
import com.startapp.quicksearchbox.core.engines.contacts.ContactsSearchEngine;
import com.startapp.quicksearchbox.search.SearchActivity;
import com.startapp.quicksearchbox.settings.SettingsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first-launch screen: the sources that lack permissions, Skip, Allow and its answers, and the
 * flag that keeps it from showing again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FirstLaunchTest {
    private Application app;
    private SearchEngineProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider's availability answers follow the permissions granted to the shadow app, as
        // the check at the end of skipAndAllowLeadOn shows.
        provider = Qs.getSearchEngineProvider(app);
    }

    private static FirstLaunchActivity open() {
        // setup() runs create, start and resume; the idle then runs work the activity posted while
        // starting.
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> titles(Activity activity) {
        // Rows are bound only after pending work runs, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
            // would throw here; the tall window in the class config gives the rows room.
            TextView title = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void listsTheSourcesThatLackPermissions() {
        // Contacts is granted so that it drops out of the list while calendars stays in, giving
        // the checks below one source of each kind.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        FirstLaunchActivity activity = open();

        List<String> expected = new ArrayList<>();
        for (String engine : provider.getEngines()) {
            if (!provider.isEngineAvailable(engine)) {
                expected.add(provider.getEngineDisplayName(engine));
            }
        }
        // Compares order as well as content: the screen must list the missing sources in the
        // provider's engine order.
        assertEquals(expected, titles(activity));
        String calendars = provider.getEngineDisplayName(CalendarSearchEngine.class.getName());
        assertTrue(titles(activity).contains(calendars));
        assertFalse(titles(activity).contains(provider.getEngineDisplayName(ContactsSearchEngine.class.getName())));
        String explanation = ((TextView) activity.findViewById(R.id.explanation)).getText().toString();
        // The explanation text must name a missing source, checked with calendars.
        assertTrue(explanation.contains(calendars));
    }

    @Test
    public void skipAndAllowLeadOn() {
        FirstLaunchActivity skipped = open();
        // Skip counts as done: it finishes with RESULT_OK, the same result Allow gives after a
        // grant.
        skipped.findViewById(R.id.skip).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getResultCode());

        FirstLaunchActivity allowed = open();
        allowed.findViewById(R.id.allow).performClick();
        // Allow asks for the missing permissions in one request, which must include these three.
        List<String> asked = Arrays.asList(shadowOf(allowed).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_CALENDAR));
        assertTrue(asked.contains(Manifest.permission.READ_CONTACTS));
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The grant goes to the shadow app before the answer is delivered, so the availability
        // check at the end sees calendars as usable.
        shadowOf(app).grantPermissions(asked.toArray(new String[0]));
        SettingsTest.answerPermissions(allowed, PackageManager.PERMISSION_GRANTED);
        assertTrue(allowed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(allowed).getResultCode());
        assertTrue(provider.isEngineAvailable(CalendarSearchEngine.class.getName()));
    }

    @Test
    public void deniedAsksAgainUntilDeniedForGoodThenOpensAppSettings() {
        FirstLaunchActivity activity = open();
        activity.findViewById(R.id.allow).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        SettingsTest.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // A denial keeps the screen open with its list, so Allow can be pressed again.
        assertFalse(activity.isFinishing());
        assertFalse(titles(activity).isEmpty());

        // the system would still ask: Allow asks again
        for (String permission : first.requestedPermissions) {
            // Rationale true means the system would still show its prompt, so Allow is expected to
            // ask again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.findViewById(R.id.allow).performClick();
        // A new request object shows that a second permission request was made.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        SettingsTest.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // startedActions drains the started-activity queue, so the settings check below sees only
        // activities started after this line.
        assertFalse(startedActions(activity).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // denied for good: Allow opens the app's system settings instead
        for (String permission : first.requestedPermissions) {
            // Rationale false after a denial is how Android reports that the user chose not to be
            // asked again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        activity.findViewById(R.id.allow).performClick();
        // The same last request shows that Allow made no new permission request this time.
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        assertTrue(startedActions(activity).contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        assertFalse(activity.isFinishing());
    }

    private static List<String> startedActions(Activity activity) {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so this loop empties the
        // queue.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void finishesAtOnceWhenNothingLacksPermission() {
        for (String engine : provider.getEngines()) {
            List<String> permissions = provider.getEnginePermissions(engine);
            // A null list means the engine needs no permission, so there is nothing to grant for
            // it.
            if (permissions != null) {
                shadowOf(app).grantPermissions(permissions.toArray(new String[0]));
            }
        }
        // Only create() is run: the activity must finish inside onCreate, before it is ever shown.
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void searchScreenShowsItUntilItSucceedsThenNeverAgain() {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // getNextStartedActivityForResult returns the intent the search screen started for a
        // result, or null when there is none.
        Intent shown = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(FirstLaunchActivity.class.getName(), shown.getComponent().getClassName());
        // backing out closes the app, and the screen comes again on the next start
        shadowOf(first).receiveResult(shown, Activity.RESULT_CANCELED, null);
        assertTrue(first.isFinishing());

        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shown = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(FirstLaunchActivity.class.getName(), shown.getComponent().getClassName());
        shadowOf(second).receiveResult(shown, Activity.RESULT_OK, null);
        // RESULT_OK keeps the search screen open, and the third start then shows no first-launch
        // screen.
        assertFalse(second.isFinishing());

        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertNull(shadowOf(third).getNextStartedActivityForResult());
    }

    @Test
    public void aRecreatedSearchScreenWaitsForTheOneShownBefore() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        Intent shown = shadowOf(search.get()).getNextStartedActivityForResult().intent;
        // recreate destroys and rebuilds the activity; the new instance must not start a second
        // first-launch screen.
        search.recreate();
        assertNull(shadowOf(search.get()).getNextStartedActivityForResult());
        // The result for the intent the first instance started is delivered to the recreated one,
        // which accepts it and stays open.
        shadowOf(search.get()).receiveResult(shown, Activity.RESULT_OK, null);
        assertFalse(search.get().isFinishing());
    }
}
