/*
 * Supplies a handler whose work runs on a freshly started, named background thread.
 */
package com.startapp.sdk.internal;

import android.os.Handler;

public final class DbHandlerProvider implements ValueFactory {

    @Override
    public final Object create() {
        NamedHandlerThread handlerThread = new NamedHandlerThread("startapp-".concat("db"));
        // The thread is started before the handler is built so its looper is available.
        handlerThread.start();
        return new HandlerWrapper(new Handler(handlerThread.getLooper()));
    }
}
