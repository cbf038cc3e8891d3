// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app's
// AdMob adapters call; it loads no ads over the network and shows plain placeholders.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdPlaceholderDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private RewardedAd() {
    }

    /**
     * Reports loaded at once.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        callback.onAdLoaded(new RewardedAd());
    }

    /**
     * Shows a full-screen placeholder over the activity; closing it earns the reward.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new AdPlaceholderDialog(activity, () -> listener.onUserEarnedReward(new RewardItem() {
        })).show();
    }
}
