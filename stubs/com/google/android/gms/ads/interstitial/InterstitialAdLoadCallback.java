// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app's
// AdMob adapters call; it loads no ads over the network and shows plain placeholders.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
