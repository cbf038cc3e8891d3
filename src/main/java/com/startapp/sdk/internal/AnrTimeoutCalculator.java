package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.crashreport.ANRRemoteConfig;

public final class AnrTimeoutCalculator implements DelayCalculator {

    /**
     * The remote ANR configuration supplying the timeout.
     */
    public final ANRRemoteConfig anrRemoteConfig;

    /**
     * @param anrRemoteConfig - ANR remote configuration.
     */
    public AnrTimeoutCalculator(ANRRemoteConfig anrRemoteConfig) {
        this.anrRemoteConfig = anrRemoteConfig;
    }

    /**
     * Returns the configured timeout minus the given time.
     */
    @Override
    public final long remainingTime(long timeDiff) {
        // The result goes negative once timeDiff exceeds the timeout; for example, timeout 5000
        // and timeDiff 6000 give -1000.
        return anrRemoteConfig.getTimeout() - timeDiff;
    }
}
