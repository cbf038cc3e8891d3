/*
 * Immutable value implementation returned by ProcessingDoneEvent.create that holds a query and its
 * per-source result map. The constructor rejects null for either field, and equals, hashCode and
 * toString are all built from both fields. The map is stored as given, so later changes to it show
 * through results, equals and the hash code.
 */
package com.startapp.quicksearchbox.core.events;

import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;

import java.util.List;
import java.util.Map;

final class AutoValue_ProcessingDoneEvent extends ProcessingDoneEvent {

    private final String query;
    private final Map<ResultSource, List<ResultItem>> results;

    AutoValue_ProcessingDoneEvent(String query, Map<ResultSource, List<ResultItem>> results) {
        if (query == null) {
            throw new NullPointerException("Null query");
        }
        this.query = query;
        if (results == null) {
            throw new NullPointerException("Null results");
        }
        this.results = results;
    }

    @Override
    public String query() {
        return query;
    }

    @Override
    public Map<ResultSource, List<ResultItem>> results() {
        return results;
    }

    @Override
    public String toString() {
        return "ProcessingDoneEvent{"
                + "query=" + query + ", "
                + "results=" + results
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ProcessingDoneEvent) {
            ProcessingDoneEvent that = (ProcessingDoneEvent) o;
            // Compares against any ProcessingDoneEvent through its accessors, not only this class.
            return (this.query.equals(that.query()))
                    && (this.results.equals(that.results()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is XORed in after multiplying the running value by 1000003, in the
        // same field order that equals uses.
        int h = 1;
        h *= 1000003;
        h ^= this.query.hashCode();
        h *= 1000003;
        h ^= this.results.hashCode();
        return h;
    }

}
