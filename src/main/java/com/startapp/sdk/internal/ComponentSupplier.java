package com.startapp.sdk.internal;

/**
 * Factory that returns a new SdkComponent on every create call.
 */
public final class ComponentSupplier implements Factory {
    @Override
    public final Object create() {
        return new SdkComponent();
    }
}
