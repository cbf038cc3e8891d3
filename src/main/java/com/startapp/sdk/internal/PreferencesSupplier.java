/*
 * Factory that opens a private SharedPreferences file through the owning ComponentFactory's
 * context and wraps it in a PreferenceStore.
 */
package com.startapp.sdk.internal;

import android.content.Context;

public final class PreferencesSupplier implements Factory {
    public final ComponentFactory owner;

    public PreferencesSupplier(ComponentFactory componentFactory) {
        this.owner = componentFactory;
    }

    @Override
    public final Object create() {
        return new PreferenceStore(this.owner.context.getSharedPreferences("StartApp-6d5362e8ecc8a910", Context.MODE_PRIVATE));
    }
}
