/*
 * Collector that starts a CollectionSession and schedules a CollectionTimeout on the handler,
 * using the timeout in seconds from MetaData's collector config. On any error it reports it and
 * passes null to the listener.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.adsbase.remoteconfig.MetaData;

import java.util.concurrent.TimeUnit;

public final class DelayedLoadTask extends DataCollector {
    public DelayedLoadTask(Context context, CollectorListener collectorListener) {
        super(context, collectorListener);
    }

    // Starts a collection session and schedules its timeout.
    @Override
    public final void collect() {
        try {
            long timeoutMillis = TimeUnit.SECONDS.toMillis(MetaData.getInstance().getCollectorConfig().getTimeoutSeconds());
            CollectionSession session = new CollectionSession(this.context, this.listener);
            // The timeout is posted before the session starts. Example: 5 seconds becomes 5000 ms
            // of delay.
            this.handler.postDelayed(new CollectionTimeout(this, session), timeoutMillis);
            session.start();
        } catch (Throwable th) {
            ErrorTracker.report(th);
            this.listener.onResult(null);
        }
    }
}
