/*
 * Adapts the Google Mobile Ads SDK to DefaultAdNetwork for banners and interstitials. init starts
 * the SDK once per instance and reports readiness through a shared LiveData, so repeated calls
 * only attach more callbacks. getBanner and getInterstitial each return a wrapper around a loader
 * lambda, which builds an AdRequest for the unit id and answers its callback with the loaded ad,
 * or null on a load error.
 */
package com.startapp.client.ad.admob;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.startapp.client.ad.AdBanner;
import com.startapp.client.ad.AdBannerWrapper;
import com.startapp.client.ad.AdInterstitial;
import com.startapp.client.ad.AdInterstitialWrapper;
import com.startapp.client.ad.AdUnit;
import com.startapp.client.ad.DefaultAdNetwork;
import com.startapp.client.ad.Utils;

public class AdMobNetwork extends DefaultAdNetwork {

    private static final String LOG_TAG = "AdMobNetwork";

    /**
     * Compile-time switch: when true, both loaders use the AdMobConstants test ids in place of
     * adUnit.getId().
     */
    private static final boolean TEST_ADS = false;

    private final LifecycleOwner lifecycleOwner;
    /**
     * Null until the first init call; creating it is also the guard that keeps
     * MobileAds.initialize to one call per instance.
     */
    private MutableLiveData<Boolean> initialized;

    public AdMobNetwork(Context context, LifecycleOwner lifecycleOwner) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void init(Consumer<Boolean> callback) {
        if (initialized == null) {
            initialized = new MutableLiveData<>();
            // The completion listener posts true whatever status it receives, so init never
            // reports false; postValue accepts the update from any thread.
            MobileAds.initialize(getContext(), status -> initialized.postValue(true));
        }

        // Runs on every call, not just the first, so each caller's callback is attached to the
        // same LiveData.
        Utils.once(initialized, lifecycleOwner, callback);
    }

    @Override
    public AdBanner getBanner(AdUnit adUnit) {
        return new AdBannerWrapper(this, callback -> {
            AdView ad = new AdView(getContext());
            ad.setAdSize(AdSize.BANNER);
            ad.setAdUnitId(TEST_ADS ? AdMobConstants.TEST_BANNER_AD_UNIT : adUnit.getId());
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Hands over the AdView itself, already sized as a standard banner, once its
                    // content has loaded.
                    callback.accept(ad);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    callback.accept(null);
                }
            });

            ad.loadAd(new AdRequest
                    .Builder()
                    .build());
        });
    }

    @Override
    public AdInterstitial getInterstitial(AdUnit adUnit) {
        return new AdInterstitialWrapper(this, callback -> {
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .build();

            InterstitialAd.load(getContext(),
                    TEST_ADS ? AdMobConstants.TEST_INTERSTITIAL_AD_UNIT : adUnit.getId(),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // Passes a reference to show, so the wrapper decides when and in which
                            // activity the ad appears.
                            callback.accept(interstitialAd::show);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            callback.accept(null);
                        }
                    });
        });
    }
}
