/*
 * Factory that builds a DataComposer from the context, the locator's identity and metadata
 * providers, the given CacheStore and a fresh DataComposerConfig. Preferences are passed as a Lazy
 * over PreferencesSupplier, and that supplier reads this factory's context field.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.components.ComponentLocator;

public final class ComponentFactory implements Factory {
    public final CacheStore cache;
    public final Context context;
    public final ComponentLocator components;

    public ComponentFactory(ComponentLocator componentLocator, Context context, CacheStore cacheStore) {
        this.components = componentLocator;
        this.context = context;
        this.cache = cacheStore;
    }

    @Override
    public final Object create() {
        return new DataComposer(this.context, new Lazy(new PreferencesSupplier(this)), this.components.identityProvider, this.components.metaDataProvider, this.cache, new DataComposerConfig());
    }
}
