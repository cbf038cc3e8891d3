/*
 * Factory that opens a second, separately named private SharedPreferences file through the owning
 * PreferencesModule's context and wraps it in a PreferenceStore.
 */
package com.startapp.sdk.internal;

import android.content.Context;

public final class SecondaryPreferencesSupplier implements Factory {
    public final PreferencesModule owner;

    public SecondaryPreferencesSupplier(PreferencesModule preferencesModule) {
        this.owner = preferencesModule;
    }

    @Override
    public final Object create() {
        return new PreferenceStore(this.owner.context.getSharedPreferences("StartApp-6cd3cac226013e8e", Context.MODE_PRIVATE));
    }
}
