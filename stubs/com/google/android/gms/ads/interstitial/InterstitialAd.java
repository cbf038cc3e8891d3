// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app's
// AdMob adapters call; it loads no ads over the network and shows plain placeholders.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdPlaceholderDialog;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    private InterstitialAd() {
    }

    /**
     * Reports loaded at once.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    /**
     * Shows a full-screen placeholder over the activity until the user closes it.
     */
    public void show(Activity activity) {
        new AdPlaceholderDialog(activity, () -> {
        }).show();
    }
}
