/*
 * Opens SettingsActivity either alone or from a live search screen, then checks the list it shows
 * and the Intent its fab returns. The search-side helpers form a round trip that must run in
 * order, each reading what the previous one left on the shadow activity. searchFor grants
 * permissions, installs two apps and gets past the first-launch result. openSettingsFrom builds
 * settings from the intent the search fab started. returnToSearch feeds the settings result back
 * and resumes search, and awaitGroups then polls the result headers.
 */
package com.startapp.quicksearchbox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.about.AboutActivity;
import com.startapp.quicksearchbox.core.engines.DefaultSearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.contacts.ContactsSearchEngine;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;
import com.startapp.quicksearchbox.core.engines.localapps.LocalAppsEngine;
import com.startapp.quicksearchbox.core.engines.searchableapps.SearchableAppsEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen: its sources, their switches, drag to reorder, granting permissions, clearing
 * history, About, and what it returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsTest {
    /**
     * Contacts is the source used for the permission tests; nothing here grants READ_CONTACTS
     * before they run.
     */
    private static final String CONTACTS = ContactsSearchEngine.class.getName();
    /**
     * Header titles the search screen shows for the two app sources, as read back by awaitGroups.
     */
    private static final String APPS_TITLE = "Apps";
    private static final String SEARCHABLE_TITLE = "Searchable apps";

    private Application app;
    private SearchEngineProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        provider = Qs.getSearchEngineProvider(app);
    }

    /**
     * Builds, starts and resumes a settings activity, then runs pending main-looper work so the
     * list is bound before any row is read.
     */
    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only rows that are laid out have a holder; the tall-screen qualifier on the class keeps
     * every source row laid out, and an off-screen position would give null here.
     */
    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Answers the activity's pending permission request the way the system does.
     */
    public static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The two extras and the "@android:requestPermissions:" key match how the platform hands
        // back a permission result, so the activity's own handler receives it as it would from the
        // system.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    /**
     * Returns the result Intent only when the fab set RESULT_OK; null means the screen reported
     * nothing.
     */
    private static Intent tapFab(SettingsActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity shadow = shadowOf(activity);
        return shadow.getResultCode() == Activity.RESULT_OK ? shadow.getResultIntent() : null;
    }

    @Test
    public void listsEverySourceInOrder() {
        SettingsActivity activity = open();

        // Each row's title must equal the provider's display name at the same position, so the
        // list follows the provider order.
        List<String> engines = provider.getEngines();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(engines.size(), recycler.getAdapter().getItemCount());
        for (int i = 0; i < engines.size(); i++) {
            TextView title = row(activity, i).findViewById(R.id.title);
            assertEquals(provider.getEngineDisplayName(engines.get(i)), title.getText().toString());
        }
    }

    @Test
    public void disablingASourceRemovesItsResultsFromTheSearchScreen() throws Exception {
        // With web suggestions off, the query "a" is expected to bring exactly the two app groups.
        ActivityController<SearchActivity> search = searchFor("a");
        assertEquals(Arrays.asList(APPS_TITLE, SEARCHABLE_TITLE), awaitGroups(search.get(), 2));

        SettingsActivity settings = openSettingsFrom(search);
        String apps = LocalAppsEngine.class.getName();
        // A source's index in the provider order is also its row position, which is how its switch
        // is found.
        CompoundButton enabled = row(settings, provider.getEngines().indexOf(apps)).findViewById(R.id.enabled);
        assertTrue(enabled.isChecked());
        // The click writes through to the provider at once, before settings is left.
        enabled.performClick();
        assertFalse(provider.isEngineEnabled(apps));

        // Disabling a source sets CHANGES but not ORDER_CHANGED, and the search screen then shows
        // only the searchable apps group.
        Intent result = returnToSearch(search, settings);
        assertTrue(result.getBooleanExtra(SettingsActivity.CHANGES, false));
        assertFalse(result.getBooleanExtra(SettingsActivity.ORDER_CHANGED, false));
        assertEquals(Arrays.asList(SEARCHABLE_TITLE), awaitGroups(search.get(), 1));
    }

    @Test
    public void draggingASourceReordersResultsAndIsKept() throws Exception {
        ActivityController<SearchActivity> search = searchFor("a");
        assertEquals(Arrays.asList(APPS_TITLE, SEARCHABLE_TITLE), awaitGroups(search.get(), 2));

        SettingsActivity settings = openSettingsFrom(search);
        List<String> expected = new ArrayList<>(provider.getEngines());
        // The searchable apps source must sit directly below the apps source, as asserted next, so
        // one drag onto the row above swaps the two.
        int from = expected.indexOf(SearchableAppsEngine.class.getName());
        int to = expected.indexOf(LocalAppsEngine.class.getName());
        assertEquals(to + 1, from);
        drag(settings, from, to);
        // Applies the same move to the expected list: remove at from, insert at to.
        expected.add(to, expected.remove(from));
        assertEquals(expected, provider.getEngines());
        TextView moved = row(settings, to).findViewById(R.id.title);
        assertEquals(SEARCHABLE_TITLE, moved.getText().toString());
        // a provider made anew, as on the next start, reads the same order
        assertEquals(expected, new DefaultSearchEngineProvider(app).getEngines());

        // Reordering sets ORDER_CHANGED but not CHANGES, and the search screen regroups with
        // searchable apps first.
        Intent result = returnToSearch(search, settings);
        assertTrue(result.getBooleanExtra(SettingsActivity.ORDER_CHANGED, false));
        assertFalse(result.getBooleanExtra(SettingsActivity.CHANGES, false));
        assertEquals(Arrays.asList(SEARCHABLE_TITLE, APPS_TITLE), awaitGroups(search.get(), 2));
    }

    /**
     * Long-presses the row at from and drags it up onto the row at to, the one above it.
     */
    private static void drag(Activity activity, int from, int to) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        View dragged = row(activity, from);
        View target = row(activity, to);
        // The touch point is the dragged row's horizontal centre and vertical middle, in the
        // RecyclerView's coordinates, since getTop is relative to the parent.
        float x = dragged.getWidth() / 2f;
        float y = dragged.getTop() + dragged.getHeight() / 2f;
        // The drop point is 10 px above the target's middle, past its centre line.
        float toY = target.getTop() + target.getHeight() / 2f - 10;
        // Every event carries the same down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper a full second lets the long-press timeout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first move after the long press hands the gesture to the drag, the second drags
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, toY, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        // Runs the work the drop posted before the caller reads the provider and the rows.
        idle();
    }

    /**
     * The search screen past its first-launch screen, with the query typed; one launcher app and
     * one searchable app give it two sources of results. Web suggestions are off: no network.
     * Every permission is granted, so no advice snackbar shows.
     */
    private ActivityController<SearchActivity> searchFor(String query) {
        // Grants every permission each source lists and skips sources whose list is null.
        for (String engine : provider.getEngines()) {
            List<String> permissions = provider.getEnginePermissions(engine);
            if (permissions != null) {
                shadowOf(app).grantPermissions(permissions.toArray(new String[0]));
            }
        }
        installApp("com.example.alpha", "Alpha", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
        installApp("com.example.notes", "Notes", new IntentFilter(Intent.ACTION_SEARCH), Intent.CATEGORY_DEFAULT);
        // Web suggestions are off, so no request leaves the machine.
        provider.setEngineEnabled(GoogleSearchEngine.class.getName(), false);
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        ShadowActivity shadow = shadowOf(search.get());
        // On launch the search screen starts an activity for result; answering it with RESULT_OK
        // gets past that screen so the query field can be used.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ((TextView) search.get().findViewById(R.id.query)).setText(query);
        idle();
        return search;
    }

    /**
     * The component's class is always the package name followed by ".Main".
     */
    private void installApp(String packageName, String label, IntentFilter filter, String category) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        filter.addCategory(category);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static SettingsActivity openSettingsFrom(ActivityController<SearchActivity> search) {
        // The search fab starts settings for result. The intent is only peeked, so it stays queued
        // for returnToSearch to take when it hands the result back.
        search.get().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(search.get()).peekNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing stands for settings covering the search screen; returnToSearch resumes it.
        search.pause();
        // Built from the very intent the search screen sent, so it carries whatever extras that
        // intent holds.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /**
     * Taps the fab, hands its result to the search screen and resumes that; gives the result.
     */
    private static Intent returnToSearch(ActivityController<SearchActivity> search, SettingsActivity settings) {
        Intent result = tapFab(settings);
        ShadowActivity shadow = shadowOf(search.get());
        // Takes the request that openSettingsFrom peeked, and passes the settings result code and
        // Intent to the search screen's result handler.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), result);
        // Resumes only after the result is delivered, the platform order in which a returning
        // activity gets its result before onResume.
        search.resume();
        idle();
        return result;
    }

    /**
     * The titles of the result groups the search screen shows, once there are count of them.
     */
    private static List<String> awaitGroups(SearchActivity search, int count) throws InterruptedException {
        // Finds the results list by the fragment tag "results", because SearchScreen and the
        // activity's fields are package-private to another package.
        RecyclerView results = search.getSupportFragmentManager().findFragmentByTag("results").getView()
                .findViewById(R.id.recycler);
        List<String> groups = new ArrayList<>();
        // Polls up to 250 times at 20 ms, about 5 s, and counts as headers the rows that have an
        // expand view. If the count never comes it returns the last groups seen instead of
        // failing, so the caller's assertion shows them.
        for (int tries = 0; tries < 250; tries++, Thread.sleep(20)) {
            idle();
            groups.clear();
            RecyclerView.Adapter adapter = results.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(results, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (holder.itemView.findViewById(R.id.expand) != null) {
                    groups.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
                }
            }
            if (groups.size() == count) {
                break;
            }
        }
        return groups;
    }

    @Test
    public void grantingAPermissionMakesTheSourceAvailable() {
        SettingsActivity activity = open();
        int position = provider.getEngines().indexOf(CONTACTS);
        // Without READ_CONTACTS the contacts row shows its grant button, and its switch is
        // disabled.
        View grant = row(activity, position).findViewById(R.id.grant);
        assertEquals(View.VISIBLE, grant.getVisibility());
        assertFalse(row(activity, position).findViewById(R.id.enabled).isEnabled());

        grant.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Granting on the shadow app makes later permission checks pass; answerPermissions only
        // delivers the answer to the activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        idle();

        assertEquals(View.GONE, row(activity, position).findViewById(R.id.grant).getVisibility());
        assertTrue(row(activity, position).findViewById(R.id.enabled).isEnabled());
        // A granted permission counts as a change in the returned Intent.
        assertTrue(tapFab(activity).getBooleanExtra(SettingsActivity.CHANGES, false));
    }

    @Test
    public void deniedPermissionPointsToAppSettingsOnlyWhenDeniedForGood() {
        SettingsActivity activity = open();
        View grant = row(activity, provider.getEngines().indexOf(CONTACTS)).findViewById(R.id.grant);

        // denied, but the system would still ask: no hint
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        grant.performClick();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowToast.getLatestToast());

        // denied for good: the user is sent to the app's system settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        grant.performClick();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.grant_permissions_via_app_settings), ShadowToast.getTextOfLatestToast());
        // After a denial for good the source stays unavailable.
        assertFalse(provider.isEngineAvailable(CONTACTS));
    }

    @Test
    public void anInterruptedPermissionRequestChangesNothing() {
        SettingsActivity activity = open();
        row(activity, provider.getEngines().indexOf(CONTACTS)).findViewById(R.id.grant).performClick();
        // a cancelled request comes back with no results
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);
        // With no answer recorded, the fab reports no OK result at all.
        assertNull(tapFab(activity));
    }

    @Test
    public void aRecreatedScreenStillReturnsItsChanges() {
        // Recreating the activity before the change checks that change tracking survives a
        // configuration change and is not lost with the first instance.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.recreate();
        idle();
        row(controller.get(), provider.getEngines().indexOf(LocalAppsEngine.class.getName()))
                .findViewById(R.id.enabled).performClick();
        assertTrue(tapFab(controller.get()).getBooleanExtra(SettingsActivity.CHANGES, false));
    }

    @Test
    public void clearHistoryEmptiesItAndSaysSo() {
        Qs.getHistoryStore(app).saveChoice(ResultItem.builder()
                .setEngineId(LocalAppsEngine.class.getName()).setTitle("Alpha").build());
        // One saved choice gives the first clear something to remove.
        SettingsActivity activity = open();

        // The first clear empties the store and shows history_cleared; the second finds nothing
        // and shows couldnt_clear_history.
        activity.findViewById(R.id.clear_all).performClick();
        assertEquals(app.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(Qs.getHistoryStore(app).getRecentItems().isEmpty());

        // nothing left to clear
        activity.findViewById(R.id.clear_all).performClick();
        assertEquals(app.getString(R.string.couldnt_clear_history), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensAboutScreenWithNameAndVersion() {
        SettingsActivity activity = open();

        // About starts AboutActivity; building that activity from the started intent shows the
        // app's name and version text.
        activity.findViewById(R.id.about).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("3.4.29"));
    }
}
