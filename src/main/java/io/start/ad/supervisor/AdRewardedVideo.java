package io.start.ad.supervisor;

import android.app.Activity;

import androidx.lifecycle.LiveData;

public interface AdRewardedVideo {
    LiveData<Boolean> load();
    boolean isLoaded();
    /**
     * Starts AdSupervisorActivity for a result under requestCode: RESULT_OK once the reward is
     * earned, RESULT_CANCELED otherwise. Returns false when no loaded ad is ready.
     */
    boolean show(Activity activity, int requestCode);
}
