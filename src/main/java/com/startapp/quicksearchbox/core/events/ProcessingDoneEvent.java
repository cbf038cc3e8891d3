package com.startapp.quicksearchbox.core.events;

import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;

import java.util.List;
import java.util.Map;

/**
 * An event carrying a query together with the results found for it, grouped by result source.
 */
public abstract class ProcessingDoneEvent {
    public abstract String query();

    public abstract Map<ResultSource, List<ResultItem>> results();

    /**
     * Throws NullPointerException if query or results is null. The map is stored as given.
     */
    public static ProcessingDoneEvent create(String query, Map<ResultSource, List<ResultItem>> results) {
        return new AutoValue_ProcessingDoneEvent(query, results);
    }
}
