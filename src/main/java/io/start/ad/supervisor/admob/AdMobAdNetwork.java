/*
 * Adapts the Google Mobile Ads SDK to the DefaultAdNetwork contract: one initialization method and
 * three load methods, each of which answers its callback with a ready ad or with null. A banner
 * comes back as the loaded View. An interstitial comes back as a Consumer that shows the ad on a
 * given Activity. A rewarded video comes back as a Consumer of an Activity and a Runnable, where
 * the Runnable runs when the reward is earned. The testAds flag is fixed at construction and swaps
 * every ad unit ID for a sample unit at load time.
 */
package io.start.ad.supervisor.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.start.ad.supervisor.AdSupervisorDebug;
import io.start.ad.supervisor.DefaultAdNetwork;

import java.util.Map;
import java.util.function.Consumer;

/**
 * AdMob ad network integration.
 */
public class AdMobAdNetwork extends DefaultAdNetwork {
    private static final String LOG_TAG = AdMobAdNetwork.class.getSimpleName();

    /** Google's AdMob testing banner ad unit. */
    private static final String TEST_BANNER_AD_UNIT = "ca-app-pub-3940256099942544/9214589741";
    /** Google's AdMob testing rewarded video ad unit. */
    private static final String TEST_REWARDED_VIDEO_AD_UNIT = "ca-app-pub-3940256099942544/5224354917";
    /** Google's AdMob testing interstitial ad unit. */
    private static final String TEST_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Read only by the load methods; initialization is the same whichever value it holds.
     */
    private final boolean testAds;

    /**
     * Initialize AdMob ad network.
     * @param context Context.
     * @param name Network name.
     * @param testAds When {@code true}, real ad unit IDs will be replaced with AdMob's sample values.
     */
    public AdMobAdNetwork(Context context, String name, boolean testAds) {
        super(context, name);
        this.testAds = testAds;
    }

    @Override
    public void performInit(Consumer<Boolean> initCallback) {
        // Completion always reports success, because the status object is used only for debug
        // logging, so an adapter that failed to start does not fail init.
        MobileAds.initialize(getContext(), status -> {
            if (AdSupervisorDebug.LOGGING) {
                Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus adapterStatus = statusMap.get(adapterClass);
                    // Null map values are skipped, so a missing status never reaches the format
                    // call.
                    if (adapterStatus != null) {
                        Log.d(LOG_TAG, String.format("Adapter name: %s, description: %s, Latency: %d",
                                adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency()));
                    }
                }
            }

            initCallback.accept(true);
        });
    }

    @Override
    protected void loadBanner(String adUnitId, int width, int height, Consumer<View> bannerAvailableCallback) {
        AdView adView = new AdView(getContext());
        // AdSize takes density-independent dimensions, so width and height pass through
        // unconverted; for example, 320 by 50 gives a standard banner.
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(testAds ? TEST_BANNER_AD_UNIT : adUnitId);
        // The listener is attached before loadAd so that neither outcome can fire unobserved;
        // success hands over the AdView itself.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAvailableCallback.accept(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (AdSupervisorDebug.LOGGING) Log.v(LOG_TAG, "loadBanner: onAdFailedToLoad: " + error);
                // Null tells the caller that loading failed, the same convention every load method
                // here follows.
                bannerAvailableCallback.accept(null);
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    @Override
    protected void loadInterstitial(String adUnitId, Consumer<Consumer<Activity>> interstitialAvailableCallback) {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(getContext(), testAds ? TEST_INTERSTITIAL_AD_UNIT : adUnitId, request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The caller receives a show action rather than the ad object; calling it
                        // with an Activity presents the ad through InterstitialAd.show.
                        interstitialAvailableCallback.accept(interstitialAd::show);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (AdSupervisorDebug.LOGGING) Log.v(LOG_TAG, "loadInterstitial: onAdFailedToLoad: " + error);
                        interstitialAvailableCallback.accept(null);
                    }
                });
    }

    @Override
    protected void loadRewardedVideo(String adUnitId,
                                     Consumer<Consumer<Pair<Activity, Runnable>>> rewardedVideoAvailableCallback) {
        AdRequest request = new AdRequest.Builder().build();

        RewardedAd.load(getContext(), testAds ? TEST_REWARDED_VIDEO_AD_UNIT : adUnitId, request,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // The caller's Pair carries the Activity to show on as first and the
                        // reward action as second; the RewardItem the SDK reports is discarded, so
                        // the Runnable runs without knowing the reward type or amount.
                        rewardedVideoAvailableCallback.accept(pair -> rewardedAd.show(pair.first,
                                (reward) -> pair.second.run()));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (AdSupervisorDebug.LOGGING) Log.v(LOG_TAG, "loadRewardedVideo: onAdFailedToLoad: " + error);
                        rewardedVideoAvailableCallback.accept(null);
                    }
                });
    }
}
