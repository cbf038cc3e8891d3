package com.calsavex.ads.request;

/**
 * Mediation platform choices, each mapped to a fixed integer code that getValue returns.
 */
public enum MediationPlatform {
    NONE(0),
    APPLOVIN(1),
    GAM(2),
    IRONSOURCE(3);

    private final int value;
    MediationPlatform(final int newValue) {
        value = newValue;
    }

    public int getValue() { return value; }
}
