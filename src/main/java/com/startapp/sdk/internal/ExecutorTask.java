/*
 * Sends one captured error with its report context through the ErrorReporter's sender when run.
 * Any failure while sending is dropped instead of being reported again.
 */
package com.startapp.sdk.internal;

public final class ExecutorTask implements Runnable {

    public final ErrorReporter reporter;

    public final ErrorTracker error;

    public final ReportContext reportContext;

    public ExecutorTask(ErrorReporter reporter, ErrorTracker error, ReportContext reportContext) {
        this.reporter = reporter;
        this.error = error;
        this.reportContext = reportContext;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ErrorReporter errorReporter = this.reporter;
        ErrorTracker errorTracker = this.error;
        ReportContext context = this.reportContext;
        errorReporter.getClass();
        try {
            // The catch below drops every Throwable, so a send failure ends the task with no
            // further report.
            errorReporter.sender.send(errorTracker, context);
        } catch (Throwable unused) {
        }
    }
}
