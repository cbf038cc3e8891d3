/*
 * Event carrying the result item the user chose; create() rejects a null item.
 */
package com.startapp.quicksearchbox.search;

import com.startapp.quicksearchbox.core.results.ResultItem;

public abstract class ResultClickedEvent {

    public static ResultClickedEvent create(ResultItem item) {
        return new AutoValue_ResultClickedEvent(item);
    }

    public abstract ResultItem item();

}
