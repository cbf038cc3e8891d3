/*
 * Sends one app-presence tracking request when run, building the tracking URLs from the reporter's
 * presence data and tagging the request with the event name APP_PRESENCE. Any error from building
 * or sending is passed to ErrorTracker instead of propagating out of run.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.commontracking.TrackingParams;

public final class AppPresenceTask implements Runnable {

    public final AppPresenceReporter reporter;

    public AppPresenceTask(AppPresenceReporter reporter) {
        this.reporter = reporter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppPresenceReporter presenceReporter = this.reporter;
        presenceReporter.getClass();
        try {
            ImpressionTracker.send(presenceReporter.appContext, AppPresenceReporter.buildTrackingUrls(presenceReporter.presenceData), new TrackingParams().setEventName("APP_PRESENCE"));
        } catch (Throwable error) {
            ErrorTracker.report(error);
        }
    }
}
