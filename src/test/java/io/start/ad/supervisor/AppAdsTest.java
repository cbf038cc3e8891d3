/*
 * Runs the app's activities under Robolectric and checks each kind of ad they show: a banner and a
 * medium rectangle by their size in pixels, an interstitial behind the Clear button that is
 * limited by a time kept in shared preferences, and a rewarded video shown through
 * AdSupervisorActivity. The helpers drain the main looper before each check, press the first
 * button in a shown dialog, and start the supervisor activity from the intent the host started for
 * result. The checks rely on the ad classes reporting loaded at once.
 */
package io.start.ad.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdView;
import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.search.SearchActivity;
import com.startapp.quicksearchbox.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ads the app shows, through Qs.getAdManager, the AdMob adapter and the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdsTest {

    /**
     * Runs every task queued on the main looper, so work that the activities and ads post has run
     * before a test reads views or dialogs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The one ad view in the container, with its size in dp.
     */
    static void assertAd(Activity activity, int containerId, int width, int height) {
        idle();
        ViewGroup container = activity.findViewById(containerId);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        View ad = container.getChildAt(0);
        assertTrue(ad instanceof AdView);
        // Expected pixels are dp times density, rounded as AdView.onMeasure rounds them, e.g.
        // density 1.5 gives 320×50 dp as 480×75 px, and 2.625 gives 840×131 (131.25 rounded).
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(width * density), ad.getWidth());
        assertEquals(Math.round(height * density), ad.getHeight());
    }

    @Test
    public void bannerOnSearchScreen() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertAd(activity, R.id.banner_container, 320, 50);
    }

    @Test
    public void mrecInSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertAd(activity, R.id.mrec_container, 300, 250);
    }

    static void closeAd(Dialog dialog) {
        // The placeholder dialog's only button is Close, which dismisses the dialog and then runs
        // its onClose action.
        findButton(dialog.getWindow().getDecorView()).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when none exists,
     * in which case closeAd fails with a NullPointerException.
     */
    private static View findButton(View view) {
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void interstitialOnClearAtMostOnceAMinute() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        View clear = activity.findViewById(R.id.clear);

        // The first Clear only loads; the next one shows.
        clear.performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        clear.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        closeAd(shown);

        // Within the minute Clear shows nothing and loads nothing.
        clear.performClick();
        idle();
        clear.performClick();
        // Still the same dialog, so neither click opened a new one.
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // A minute later (QueryFragment's record of the last show moved back), a Clear loads and
        // the next one shows again.
        SharedPreferences prefs = activity.getSharedPreferences("45b0170ccad8dd56", Context.MODE_PRIVATE);
        // Moves the stored time back 61 s, just past the one-minute window, with 0 as the default
        // when no time is stored; apply updates the in-memory values at once, so the next click
        // already reads the moved time.
        prefs.edit().putLong("e6a989dd61cd8a0b", prefs.getLong("e6a989dd61cd8a0b", 0) - 61_000).apply();
        clear.performClick();
        idle();
        clear.performClick();
        assertNotSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Shows a loaded rewarded video from the host and starts the supervisor activity it asked for.
     */
    static ActivityController<AdSupervisorActivity> showRewarded(Activity host) {
        AdRewardedVideo rewarded = Qs.getAdManager(host).getRewardedVideo("rewarded");
        rewarded.load();
        idle();
        // Request code 7 is passed to show, and show must return true for a loaded video.
        assertTrue(rewarded.show(host, 7));
        // The supervisor activity is built from the intent that show started for result, because
        // Robolectric records that start but does not launch the activity.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AdSupervisorActivity.class, intent).setup();
    }

    @Test
    public void rewardedVideoThroughSupervisor() {
        SearchActivity host = Robolectric.buildActivity(SearchActivity.class).setup().get();

        AdSupervisorActivity rewarded = showRewarded(host).get();
        // Closing the placeholder earns the reward, and the supervisor then finishes with
        // RESULT_OK.
        closeAd(ShadowDialog.getLatestDialog());
        assertTrue(rewarded.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rewarded).getResultCode());

        AdSupervisorActivity cancelled = showRewarded(host).get();
        // A touch down on the first child of the content view, before any close, ends the
        // supervisor with RESULT_CANCELED.
        View overlay = ((ViewGroup) cancelled.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
