/*
 * Immutable value implementation returned by TrackImpressionEvent.create that wraps one non-null
 * result item. Equality, hashing and the string form all delegate to that item.
 */
package com.startapp.quicksearchbox.core.events;

import com.startapp.quicksearchbox.core.results.ResultItem;

final class AutoValue_TrackImpressionEvent extends TrackImpressionEvent {

    private final ResultItem item;

    AutoValue_TrackImpressionEvent(
            ResultItem item) {
        if (item == null) {
            throw new NullPointerException("Null item");
        }
        this.item = item;
    }

    @Override
    public ResultItem item() {
        return item;
    }

    @Override
    public String toString() {
        return "TrackImpressionEvent{"
                + "item=" + item
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TrackImpressionEvent) {
            TrackImpressionEvent that = (TrackImpressionEvent) o;
            // Matches any TrackImpressionEvent whose item equals this one by the item's own
            // equals.
            return (this.item.equals(that.item()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one field the hash is 1000003 XOR the item's hash, so it tracks the item's
        // hashCode.
        int h = 1;
        h *= 1000003;
        h ^= this.item.hashCode();
        return h;
    }

}
