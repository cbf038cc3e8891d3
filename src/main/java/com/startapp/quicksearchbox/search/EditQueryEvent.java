/*
 * Event carrying text that QueryFragment places, trimmed, into its query box.
 */
package com.startapp.quicksearchbox.search;

public abstract class EditQueryEvent {

    public static EditQueryEvent create(String text) {
        return new AutoValue_EditQueryEvent(text);
    }

    public abstract String text();
}
