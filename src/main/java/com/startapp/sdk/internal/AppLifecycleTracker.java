/*
 * Keeps shared app state in the AppStateContainer singleton from Android activity callbacks and
 * drives ad behaviour from that state. Start and stop callbacks keep a per-activity start count
 * keyed by hashCode. When that map becomes empty, no activity is started: the app is marked
 * backgrounded, placement timers stop, and a refresh is flagged for the next resume. Creation uses
 * the same map and the launcher flag to detect a fresh launch for LaunchHandler, and counts
 * activities toward automatic interstitials. Pause and resume track the current activity and the
 * timestamp that the next start uses for its idle check.
 */
package com.startapp.sdk.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.startapp.sdk.adsbase.AdsCommonMetaData;
import com.startapp.sdk.adsbase.AdsLifecycleHelper;
import com.startapp.sdk.adsbase.AutoInterstitialController;
import com.startapp.sdk.adsbase.AutoInterstitialPreferences;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.cache.CacheMetaData;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.adsbase.remoteconfig.MetaDataRequest$RequestReason;
import com.startapp.sdk.components.SdkComponents;

import java.util.Collection;
import java.util.concurrent.Executor;

public final class AppLifecycleTracker extends ActivityLifecycleCallbacksAdapter {

    /**
     * Tracks the launcher activity and, for newly created non-SDK activities, may load an
     * automatic interstitial.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppStateContainer appStateContainer = AppStateContainerHolder.instance;
        // Launcher detection compares the activity's class name with the name SdkUtils reports for
        // the launcher; the same test is repeated for the launch check and for isLauncherActivity.
        if (activity.getClass().getName().equals(SdkUtils.getLauncherActivityName(activity))) {
            appStateContainer.launcherActivityAlive = true;
        }
        // Overwritten on every creation, so the launch check below sees only this activity's
        // bundle; a non-null bundle means the activity is being recreated rather than freshly
        // launched.
        appStateContainer.lastSavedState = savedInstanceState;

        // A fresh launch needs the launcher flag or the launcher itself, no saved state, and no
        // started activity at all (empty count map).
        if ((appStateContainer.launcherActivityAlive ||
                activity.getClass().getName().equals(SdkUtils.getLauncherActivityName(activity))) &&
                appStateContainer.lastSavedState == null &&
                appStateContainer.activityCounts.isEmpty()) {
            SdkComponents sdkComponents = SdkComponents.get(activity);
            LaunchHandler launchHandler = (LaunchHandler) sdkComponents.launchHandlerProvider.get();
            // A true result clears the launcher flag, so afterwards only creations of the launcher
            // activity itself can satisfy the first condition again.
            if (launchHandler.handleLaunch(false, null, null, null, null, null)) {
                appStateContainer.launcherActivityAlive = false;
            }
        }
        AutoInterstitialController autoInterstitialController =
                AutoInterstitialControllerHolder.instance;
        boolean isLauncherActivity = activity.getClass().getName().equals(SdkUtils.getLauncherActivityName(activity));

        // Only fresh creations count toward auto interstitials; an activity recreated with a saved
        // bundle, for example after rotation, is skipped.
        if (savedInstanceState == null) {
            // The controller's class name is split on dots and its first three segments form a
            // package prefix, here com.startapp.sdk; any activity whose class starts with it is
            // treated as the SDK's own and is not counted.
            String[] autoInterstitialControllerClassNameParts =
                    AutoInterstitialController.class.getName().split("\\.");
            boolean isAutoInterstitialControllerActivity;
            // With fewer than three segments there is no prefix, so no activity is excluded by
            // package.
            if (autoInterstitialControllerClassNameParts.length < 3) {
                isAutoInterstitialControllerActivity = false;
            } else {
                String firstThreeParts =
                        autoInterstitialControllerClassNameParts[0] + "." +
                                autoInterstitialControllerClassNameParts[1] + "." +
                                autoInterstitialControllerClassNameParts[2];
                isAutoInterstitialControllerActivity =
                        activity.getClass().getName().startsWith(firstThreeParts);
            }
            if (!isAutoInterstitialControllerActivity && !isLauncherActivity) {
                // The count rises before the enabled checks, so it keeps growing even while auto
                // interstitials are turned off.
                autoInterstitialController.activityCount++;
                if (autoInterstitialController.enabled && AdsCommonMetaData.getInstance().isAutoInterstitialEnabled()) {
                    // Default preferences are created lazily the first time an eligible activity
                    // arrives.
                    if (autoInterstitialController.preferences == null) {
                        autoInterstitialController.preferences = new AutoInterstitialPreferences();
                    }
                    // True when no ad has been loaded yet, or when the gap in seconds, converted
                    // to milliseconds, has passed; e.g. last load at 10,000 ms with 30 seconds
                    // between ads qualifies from 40,000 ms on.
                    boolean minTimeReached = autoInterstitialController.lastLoadedAdTime <= 0 || System.currentTimeMillis() >= autoInterstitialController.lastLoadedAdTime + autoInterstitialController.preferences.getSecondsBetweenAds() * 1000;
                    // With 3 activities between ads, the third counted activity qualifies; a
                    // non-positive count also qualifies.
                    boolean minActivitiesReached = autoInterstitialController.activityCount <= 0 || autoInterstitialController.activityCount >= autoInterstitialController.preferences.getActivitiesBetweenAds();

                    if (minTimeReached && minActivitiesReached) {
                        // The StartAppAd is built from the first qualifying activity and reused
                        // for later loads.
                        if (autoInterstitialController.automaticAd == null) {
                            autoInterstitialController.automaticAd = new StartAppAd(activity);
                        }
                        autoInterstitialController.automaticAd.loadAd(StartAppAd.AdMode.AUTOMATIC,
                                new AdPreferences().setAi(true), new AutoInterstitialLoadListener());
                    }
                }
            }
        }
    }

    /**
     * Clears the launcher flag and, with no started activities left, the background flag.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        AppStateContainer appStateContainer = AppStateContainerHolder.instance;
        if (activity.getClass().getName().equals(SdkUtils.getLauncherActivityName(activity))) {
            appStateContainer.launcherActivityAlive = false;
        }
        // An empty count map means no activity is started, so destroying the last one also clears
        // the background flag; the next start then skips the idle metadata check.
        if (appStateContainer.activityCounts.size() == 0) {
            appStateContainer.backgrounded = false;
        }
    }

    /**
     * Remembers when the app was last paused.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        AppStateContainer appStateContainer = AppStateContainerHolder.instance;
        // onActivityStarted reads this timestamp to measure idle time, and currentActivity stays
        // null until the next resume.
        appStateContainer.lastPausedAt = System.currentTimeMillis();
        appStateContainer.currentActivity = null;
    }

    /**
     * Resumes the placement controllers after the app returns from background.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        AppStateContainer appStateContainer = AppStateContainerHolder.instance;
        // pendingRefresh is set when the last started activity stops; clearing it first means the
        // controllers are resumed at most once per background period.
        if (appStateContainer.enabled && appStateContainer.pendingRefresh) {
            appStateContainer.pendingRefresh = false;
            SdkComponents sdkComponents = SdkComponents.get(activity);
            PlacementsManager placementsManager = (PlacementsManager) sdkComponents.placementsProvider.get();
            if (!placementsManager.refreshDisabled) {
                synchronized (placementsManager.controllers) {
                    for (PlacementController controller : (Collection<PlacementController>) placementsManager.controllers.values()) {
                        controller.resume();
                    }
                }
            }
        }
        // reloadPending is a one-shot flag: it is cleared before AdsLifecycleHelper reloads the
        // ads.
        if (appStateContainer.reloadPending) {
            appStateContainer.reloadPending = false;
            AdsLifecycleHelper.reloadAds(activity);
        }
        // Set after the refresh and reload, and cleared again in onActivityPaused.
        appStateContainer.currentActivity = activity;
    }

    /**
     * Requests fresh metadata if the app was idle longer than the configured time, and counts
     * the started activity.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        AppStateContainer appStateContainer = AppStateContainerHolder.instance;
        // Only on return from background: e.g. paused at 100,000 ms, a timeout of 60,000 ms and a
        // start at 170,000 ms gives 70,000 > 60,000, so metadata is requested with reason
        // APP_IDLE.
        if (appStateContainer.backgrounded) {
            if (System.currentTimeMillis() - appStateContainer.lastPausedAt > MetaData.getInstance().getAppIdleTimeoutMillis()) {
                MetaDataManager.instance.requestMetaData(activity, MetaDataRequest$RequestReason.APP_IDLE);
            }
        }
        // Any start ends the background state, so a skipBackground set earlier only suppresses the
        // background flag until the next start.
        appStateContainer.skipBackground = false;
        appStateContainer.backgrounded = false;
        // Counts are keyed by hashCode, so matching start and stop calls for one instance balance
        // out to zero.
        Integer count = (Integer) appStateContainer.activityCounts.get(activity.hashCode());
        if (count == null) {
            count = 0;
        }
        appStateContainer.activityCounts.put(activity.hashCode(), count + 1);
    }

    /**
     * When no started activity is left, the app is treated as backgrounded and the placement
     * timers are stopped.
     */
    @Override
    public final void onActivityStopped(Activity activity) {
        AppStateContainer appStateContainer = AppStateContainerHolder.instance;
        // A stop for an activity with no recorded start changes nothing.
        Integer count = (Integer) appStateContainer.activityCounts.get(activity.hashCode());
        if (count != null) {
            count--;
            // Entries are removed at zero so the map's size equals the number of started
            // activities, which the emptiness checks in all callbacks rely on.
            if (count == 0) {
                appStateContainer.activityCounts.remove(activity.hashCode());
            } else {
                appStateContainer.activityCounts.put(activity.hashCode(), count);
            }
            if (appStateContainer.activityCounts.size() == 0) {
                if (!appStateContainer.skipBackground) {
                    appStateContainer.backgrounded = true;
                }

                if (appStateContainer.enabled) {
                    SdkComponents sdkComponents = SdkComponents.get(activity);
                    PlacementsManager placementsManager = (PlacementsManager) sdkComponents.placementsProvider.get();

                    try {
                        // The background task is submitted to the executor only when the manager,
                        // the cache config and MetaData all allow it.
                        if (!placementsManager.backgroundTaskDisabled
                                && CacheMetaData.getInstance().getConfig().isBackgroundLoadEnabled()
                                && MetaData.getInstance().isBackgroundTaskEnabled()) {
                            ((Executor) placementsManager.executorProvider.get()).execute(new PlacementsBackgroundTask(placementsManager));
                        }
                        // Each controller's two timers lose their pending handler callbacks and
                        // are marked unscheduled, so they stay stopped until onActivityResumed
                        // calls resume().
                        for (PlacementController controller : (Collection<PlacementController>) placementsManager.controllers.values()) {
                            ScheduledTimer primaryTimer = controller.primaryTimer;
                            Handler primaryHandler = primaryTimer.handler;
                            if (primaryHandler != null) {
                                primaryHandler.removeCallbacksAndMessages(null);
                            }
                            primaryTimer.scheduled = false;
                            ScheduledTimer secondaryTimer = controller.secondaryTimer;
                            Handler secondaryHandler = secondaryTimer.handler;
                            if (secondaryHandler != null) {
                                secondaryHandler.removeCallbacksAndMessages(null);
                            }
                            secondaryTimer.scheduled = false;
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(e);
                    }
                    appStateContainer.pendingRefresh = true;
                }
            }
        }
    }
}
