/*
 * Pairs a placement with a tag and the time of creation, and orders instances by that creation
 * time, earliest first. A null tag is stored as an empty string.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.model.AdPreferences;

public final class TimedPlacement implements Comparable {

    public final AdPreferences.Placement placement;

    public final String tag;

    public final long timestamp = System.currentTimeMillis();

    public TimedPlacement(AdPreferences.Placement placement, String tag) {
        this.placement = placement;
        this.tag = tag == null ? "" : tag;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Only the sign of the difference is returned. For example, 1000 against 1500 gives -500
        // and so -1, while equal times give 0.
        long difference = this.timestamp - ((TimedPlacement) obj).timestamp;
        if (difference <= 0) {
            if (difference == 0) {
                return 0;
            }
            return -1;
        }
        return 1;
    }
}
