/*
 * Factory that builds an AdapterRegistry holding a single adapter under the key "gam", a
 * GamAdapter made from the stored context and the locator's adapterConfig. Each create call builds
 * a new registry.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.components.ComponentLocator;

import java.util.Collections;

public final class AdCacheSupplier implements Factory {
    public final ComponentLocator components;
    public final Context context;

    public AdCacheSupplier(ComponentLocator componentLocator, Context context) {
        this.components = componentLocator;
        this.context = context;
    }

    @Override
    public final Object create() {
        return new AdapterRegistry(Collections.singletonMap("gam", new GamAdapter(this.context, this.components.adapterConfig)));
    }
}
