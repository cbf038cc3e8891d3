package io.start.ad.supervisor;

public class AdSupervisorDebug {

    /**
     * Turns on the network adapters' log output.
     */
    public static final boolean LOGGING = false;
}
