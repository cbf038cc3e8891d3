/*
 * Supplies a thread pool named generic, built by the component locator on each create call.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.components.ComponentLocator;

public final class GenericComponentProvider implements ValueFactory {

    @Override
    public final Object create() {
        return ComponentLocator.createThreadPool("generic", 4, 5L);
    }
}
