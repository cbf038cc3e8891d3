package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.adsbase.SdkTasks;

/**
 * Wraps SdkTasks.execute so that it can be posted as a Runnable with the context captured at
 * construction.
 */
public final class ContextTaskRunnable implements Runnable {

    /**
     * {@link Context} for {@link SdkTasks#execute(Context)}.
     */
    public final Context appContext;

    /**
     * @param appContext - {@link Context} for {@link SdkTasks#execute(Context)}.
     */
    public ContextTaskRunnable(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public final void run() {
        SdkTasks.execute(appContext);
    }
}
