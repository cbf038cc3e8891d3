/*
 * Contract for an interstitial that loads asynchronously, reports success as a Boolean, and shows
 * on an Activity.
 */
package com.startapp.client.ad;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

public interface AdInterstitial {
    void load(LifecycleOwner lifecycleOwner, Consumer<Boolean> consumer);
    boolean isLoaded();
    boolean show(Activity activity);
}
