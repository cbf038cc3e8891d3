/*
 * Loads, checks and shows an interstitial ad on an activity.
 */
package io.start.ad.supervisor;

import android.app.Activity;

import androidx.lifecycle.LiveData;

public interface AdInterstitial {
    LiveData<Boolean> load();
    boolean isLoaded();
    boolean show(Activity activity);
}
