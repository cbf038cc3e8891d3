/*
 * Holds three serializable reporter settings and exposes the error frequency and probability
 * through getters, with value equality over all three fields.
 */
package com.startapp.sdk.adsbase.remoteconfig;

import java.io.Serializable;
import java.util.Objects;

/**
 * Configuration to control the behavior of AnalyticsReporter
 */
public class AnalyticsReporterConfig implements Serializable {
    private static final long serialVersionUID = 2491016904331040762L;
    /**
     * Starts at 480 for instances built with the constructor.
     */
    private int initInterval = 480;
    private int ief;
    private double iep;

    public final int getErrorFrequency() {
        return ief;
    }

    public final double getErrorProbability() {
        return iep;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AnalyticsReporterConfig that = (AnalyticsReporterConfig) o;
        // Double.compare counts two NaN values as equal and 0.0 and -0.0 as different, unlike ==.
        return initInterval == that.initInterval &&
                ief == that.ief &&
                Double.compare(iep, that.iep) == 0;

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal configs share a hash.
        return Objects.hash(new Object[]{initInterval, ief, iep});
    }
}
