/*
 * Supplies a new WebViewFactory each time create is called.
 */
package com.startapp.sdk.internal;

public final class WebViewFactorySupplier implements Provider {
    @Override // com.startapp.sdk.internal.Provider
    public final Object create() {
        return new WebViewFactory();
    }
}
