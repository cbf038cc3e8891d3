/*
 * Matches the frames of a captured stack trace against the targets in the remote RCD metadata,
 * then schedules the tracker's flush. Metadata that is missing or disabled, or metadata with no
 * targets, ends the run without checking or flushing anything. Any error is sent to ErrorTracker.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.adsbase.remoteconfig.RcdMetadata;
import com.startapp.sdk.adsbase.remoteconfig.RcdTargets;

import java.util.concurrent.Executor;

public final class ErrorReportTask implements Runnable {

    public final RcdTracker tracker;

    public final StackTraceElement[] stackTrace;

    public final int reportType;

    public ErrorReportTask(RcdTracker tracker, StackTraceElement[] stackTrace, int reportType) {
        this.tracker = tracker;
        this.stackTrace = stackTrace;
        this.reportType = reportType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            RcdTracker rcdTracker = this.tracker;
            StackTraceElement[] elements = this.stackTrace;
            int type = this.reportType;
            rcdTracker.metaDataSource.getClass();
            RcdMetadata metadata = MetaData.getInstance().getRcdMetadata();
            // Disabled metadata is treated the same as absent metadata, so the next step gets no
            // targets.
            if (metadata != null && !metadata.isEnabled()) {
                metadata = null;
            }
            RcdTargets targets = metadata != null ? metadata.getTargets() : null;
            if (targets != null) {
                // Every frame's class name is checked against the targets with the same report
                // type, for example one check per frame for a ten-frame trace.
                for (StackTraceElement element : elements) {
                    rcdTracker.checkTarget(targets, element.getClassName(), type);
                }
                ((Executor) rcdTracker.executorProvider.get()).execute(rcdTracker.flushTask);
            }
        } catch (Throwable error) {
            ErrorTracker.report(error);
        }
    }
}
