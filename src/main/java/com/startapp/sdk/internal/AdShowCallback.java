/*
 * Finishes a load on behalf of an AdLoadListener once the ad's content has been processed. Both
 * the success and the failure path pass the same stored ad to notifyAdReceived with the flag set
 * to true.
 */
package com.startapp.sdk.internal;

import android.content.Context;

public final class AdShowCallback implements LoadCallback {

    public final Context context;

    public final AdLoadListener listener;

    public final LoadedAd ad;

    public AdShowCallback(Context context, AdLoadListener listener, LoadedAd ad) {
        this.context = context;
        this.listener = listener;
        this.ad = ad;
    }

    @Override // com.startapp.sdk.internal.LoadCallback
    public final void onSuccess() {
        AdListenerNotifier.notifyAdReceived(this.context, this.listener, this.ad, true);
    }

    @Override // com.startapp.sdk.internal.LoadCallback
    public final void onFailure(String message) {
        // The failure message is not used here, and this path makes the same call as onSuccess.
        AdListenerNotifier.notifyAdReceived(this.context, this.listener, this.ad, true);
    }
}
