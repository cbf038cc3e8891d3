/*
 * Supplies the component configuration from the MetaData singleton, read at the moment create is
 * called.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.remoteconfig.MetaData;

public final class ComponentConfigSupplier implements Provider {
    @Override // com.startapp.sdk.internal.Provider
    public final Object create() {
        return MetaData.getInstance().getComponentConfig();
    }
}
