/*
 * Factory that returns the collector config from the current MetaData instance on each call.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.remoteconfig.MetaData;

public final class MetaDataSupplier implements Factory {
    @Override
    public final Object create() {
        return MetaData.getInstance().getCollectorConfig();
    }
}
