/*
 * Background task that starts a session, loads MetaData, and then either sends a metadata request
 * or completes its callback at once. run posts a SessionStartTask to the session manager's worker
 * thread, loads MetaData from the context, and asks whether a request is needed. When one is
 * needed, a MetaDataRequest built with fresh AdPreferences is executed.
 */
package com.startapp.sdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.components.ComponentLocator;

public class MetaDataRequestTask extends BackgroundTask {
    protected static final String LOG_TAG = "ie";

    public MetaDataRequestTask(Context context, TaskCallback taskCallback, Bundle bundle) {
        super(context, taskCallback, bundle);
    }

    private void sendMetaDataRequest(Context context) {
        AdPreferences adPreferences = new AdPreferences();
        Lazy metaDataSender = ComponentLocator.get(context).metaDataSender;
        new MetaDataRequest(this, context, metaDataSender, adPreferences, context, adPreferences).execute();
    }

    @Override
    public void run() {
        try {
            SessionManager sessionManager = (SessionManager) ComponentLocator.get(this.context).sessionManager.get();
            WorkerThread worker = (WorkerThread) sessionManager.worker.get();
            // Session start is posted, not run inline, so it happens on the worker thread,
            // possibly after the metadata steps below.
            worker.handler.post(new SessionStartTask(sessionManager));
            MetaData.load(this.context);
            if (MetaData.getInstance().shouldRequestMetaData()) {
                sendMetaDataRequest(this.context);
            } else {
                // The callback is completed here only when no metadata request is needed.
                this.callback.onComplete();
            }
        } catch (Throwable th) {
            // Errors are only reported; the callback is not completed on failure.
            ErrorTracker.report(th);
        }
    }
}
