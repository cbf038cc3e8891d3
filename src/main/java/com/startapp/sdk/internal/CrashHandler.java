/*
 * Uncaught exception handler that reports crashes traced to the SDK and then hands the exception
 * to defaultHandler when one is set, whether or not reporting succeeded.
 */
package com.startapp.sdk.internal;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Handler to chain to. When it is null, the exception stops here after reporting.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        try {
            // Reports SDK-related crashes except the invalid App ID error, then passes them on.
            if (IoUtils.findSdkCause(th) != null && !"\n+-------------------------------------------------------------+\n|                S   T   A   R   T   A   P   P                |\n| - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - |\n| Invalid App ID passed to init, please provide valid App ID  |\n|                                                             |\n|   https://support.example/hc/en-us/articles/360014774799    |\n+-------------------------------------------------------------+\n"
                    .equals(th.getMessage())) {
                ErrorTracker.reportAs(th, ErrorType.UNCAUGHT_EXCEPTION);
            }
        } catch (Throwable th2) {
            // Reporting itself failed; the original exception is still forwarded so the chained
            // handler sees it.
            try {
                Thread.UncaughtExceptionHandler previousHandler = this.defaultHandler;
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, th);
                    return;
                }
                return;
            } catch (Throwable th3) {
                th3.printStackTrace();
                return;
            }
        }
        // Forwarding comes after reporting, so the report is made before a chained handler, which
        // may end the process, runs.
        try {
            Thread.UncaughtExceptionHandler previousHandler = this.defaultHandler;
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, th);
            }
        } catch (Throwable th4) {
            // Failures in the chained handler are only printed, never rethrown.
            th4.printStackTrace();
        }
    }
}
