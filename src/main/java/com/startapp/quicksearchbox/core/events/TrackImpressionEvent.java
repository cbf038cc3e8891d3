package com.startapp.quicksearchbox.core.events;

import com.startapp.quicksearchbox.core.results.ResultItem;

/**
 * An event carrying a search result item whose impression is to be tracked.
 */
public abstract class TrackImpressionEvent {
    public abstract ResultItem item();

    /**
     * Throws NullPointerException if item is null.
     */
    public static TrackImpressionEvent create(ResultItem item) {
        return new AutoValue_TrackImpressionEvent(item);
    }
}
