package com.startapp.quicksearchbox.core.events;

/**
 * An event carrying a security exception together with the id of the search engine it belongs to.
 */
public abstract class SecurityEvent {
    public abstract String engineId();

    public abstract SecurityException exception();

    /**
     * Throws NullPointerException if either argument is null.
     */
    public static SecurityEvent create(String engineId, SecurityException exception) {
        return new AutoValue_SecurityEvent(engineId, exception);
    }
}
