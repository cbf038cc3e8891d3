/*
 * Event with no payload, posted when the query is cleared, through one shared instance.
 */
package com.startapp.quicksearchbox.search;

public class ClearClickedEvent {

    public static final ClearClickedEvent instance = new ClearClickedEvent();

    private ClearClickedEvent() {
    }
}
