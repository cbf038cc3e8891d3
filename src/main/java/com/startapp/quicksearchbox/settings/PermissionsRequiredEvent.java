/*
 * Abstract event carrying the permissions to request and their request code; create builds the
 * generated immutable implementation.
 */
package com.startapp.quicksearchbox.settings;

import java.util.List;

public abstract class PermissionsRequiredEvent {
    public abstract List<String> permissions();
    public abstract int requestCode();
    public static PermissionsRequiredEvent create(List<String> permissions, int requestCode) {
        return new AutoValue_PermissionsRequiredEvent(permissions, requestCode);
    }
}
