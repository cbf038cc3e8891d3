/*
 * Immutable value implementation returned by SecurityEvent.create that pairs an engine id with a
 * SecurityException. The constructor rejects null for both fields, and equality, hashing and the
 * string form use both of them.
 */
package com.startapp.quicksearchbox.core.events;

final class AutoValue_SecurityEvent extends SecurityEvent {

    private final String engineId;
    private final SecurityException exception;

    AutoValue_SecurityEvent(
            String engineId,
            SecurityException exception) {
        if (engineId == null) {
            throw new NullPointerException("Null engineId");
        }
        this.engineId = engineId;
        if (exception == null) {
            throw new NullPointerException("Null exception");
        }
        this.exception = exception;
    }

    @Override
    public String engineId() {
        return engineId;
    }

    @Override
    public SecurityException exception() {
        return exception;
    }

    @Override
    public String toString() {
        return "SecurityEvent{"
                + "engineId=" + engineId + ", "
                + "exception=" + exception
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SecurityEvent) {
            SecurityEvent that = (SecurityEvent) o;
            // SecurityException inherits Object equality from Throwable, so two events are equal
            // only when they share the same exception instance and an equal engine id.
            return (this.engineId.equals(that.engineId()))
                    && (this.exception.equals(that.exception()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.engineId.hashCode();
        h *= 1000003;
        // Because the exception hash is identity-based, equal events keep equal hashes under that
        // same-instance rule.
        h ^= this.exception.hashCode();
        return h;
    }

}
