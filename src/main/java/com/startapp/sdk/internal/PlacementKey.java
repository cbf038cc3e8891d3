/*
 * Identifies a placement together with an index, and can serve as a hash key. The one-argument
 * constructor uses index -1.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.model.AdPreferences;

import java.util.Arrays;

public final class PlacementKey {

    public final AdPreferences.Placement placement;

    public final int index;

    public PlacementKey(AdPreferences.Placement placement) {
        this.placement = placement;
        this.index = -1;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PlacementKey.class != obj.getClass()) {
            return false;
        }
        PlacementKey placementKey = (PlacementKey) obj;
        // Placements are compared by reference, and keys with the same placement but different
        // indexes, such as -1 and 0, are unequal.
        if (this.index != placementKey.index || this.placement != placementKey.placement) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash uses the same two fields as equals, so equal keys always hash alike.
        return Arrays.deepHashCode(new Object[]{this.placement, Integer.valueOf(this.index)});
    }

    public PlacementKey(AdPreferences.Placement placement, int index) {
        this.placement = placement;
        this.index = index;
    }
}
