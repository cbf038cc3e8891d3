/*
 * Releases a ServiceHost's current session when run and clears the host's reference to it, so
 * later runs find none. A failure is reported only when the host's flag 4 is set, and is silently
 * dropped otherwise.
 */
package com.startapp.sdk.internal;

public final class HostReleaseTask implements Runnable {

    public final ServiceHost host;

    public HostReleaseTask(ServiceHost host) {
        this.host = host;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceHost serviceHost = this.host;
        try {
            HostSession session = serviceHost.session;
            if (session != null) {
                session.release();
                // The session is cleared only after release returns; if release throws, the host
                // keeps the reference.
                serviceHost.session = null;
            }
        } catch (Throwable error) {
            if (serviceHost.isFlagSet(4)) {
                ErrorTracker.report(error);
            }
        }
    }
}
