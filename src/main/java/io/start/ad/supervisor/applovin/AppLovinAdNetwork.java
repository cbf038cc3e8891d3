/*
 * Adapts the AppLovin MAX SDK to the DefaultAdNetwork contract. In test mode, initialization first
 * looks up the device's advertising ID on a worker thread and then, back on the main thread,
 * registers that ID as a test device in the SDK configuration; otherwise the SDK starts with no
 * test devices. Each load method attaches a listener before loading and answers its callback with
 * the loaded ad, wrapped as a View or as a show action, or with null on failure. Ad unit IDs are
 * used as given; testAds affects only initialization.
 */
package io.start.ad.supervisor.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.start.ad.supervisor.AdSupervisorDebug;
import io.start.ad.supervisor.DefaultAdNetwork;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * AppLovin ad network integration.
 */
public class AppLovinAdNetwork extends DefaultAdNetwork {
    private static final String LOG_TAG = AppLovinAdNetwork.class.getSimpleName();

    private final String apiKey;
    private final boolean testAds;

    /**
     * Initialize AppLovin ad network.
     * @param context Context.
     * @param name Network name.
     * @param apiKey AppLovin API key.
     * @param testAds When {@code true}, this device is registered as a test device.
     */
    public AppLovinAdNetwork(Context context, String name, String apiKey, boolean testAds) {
        super(context, name);
        this.apiKey = apiKey;
        this.testAds = testAds;
    }

    @Override
    protected void performInit(Consumer<Boolean> initCallback) {
        // Test mode needs a real advertising ID: if the lookup fails or yields an empty ID, init
        // reports false instead of starting the SDK without a test device.
        if (testAds) {
            resolveAdvertisingId(getContext(), advertisingId -> {
                if (AdSupervisorDebug.LOGGING) {
                    Log.v(LOG_TAG, "performInit: testAds: advertisingId: " + advertisingId);
                }
                if (advertisingId == null || advertisingId.isEmpty()) {
                    initCallback.accept(false);
                } else {
                    performInit(advertisingId, initCallback);
                }
            });
        } else {
            performInit(null, initCallback);
        }
    }

    /**
     * Second step of init, and it can also be called directly; a null advertisingId yields an
     * empty test-device list, and completion reports true whatever the returned SDK configuration
     * holds.
     */
    protected void performInit(String advertisingId, Consumer<Boolean> initCallback) {
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(apiKey, getContext())
                .setMediationProvider("max")
                .setTestDeviceAdvertisingIds(advertisingId != null ? Collections.singletonList(advertisingId) : Collections.emptyList())
                .build();
        AppLovinSdk.getInstance(getContext()).initialize(initConfig, sdkConfig -> initCallback.accept(true));
    }

    @Override
    protected void loadBanner(String adUnitId, int width, int height, Consumer<View> bannerAvailableCallback) {
        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // Both dimensions must reach the medium-rectangle size: 300x250 or 320x300 selects MREC,
        // while 320x50 or 728x90 stays BANNER because the height is under 250.
        if (width >= 300 && height >= 250) {
            adFormat = MaxAdFormat.MREC;
        }

        MaxAdView adView = new MaxAdView(adUnitId, adFormat, getContext());
        // Only load success and failure reach the caller; the display, click, hide and expand
        // events are ignored.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                bannerAvailableCallback.accept(adView);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {}

            @Override
            public void onAdHidden(MaxAd ad) {}

            @Override
            public void onAdClicked(MaxAd ad) {}

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (AdSupervisorDebug.LOGGING) Log.v(LOG_TAG, "loadBanner: onAdLoadFailed: " + error);
                bannerAvailableCallback.accept(null);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

            @Override
            public void onAdExpanded(MaxAd ad) {}

            @Override
            public void onAdCollapsed(MaxAd ad) {}
        });

        // Height arrives in dp and is converted to pixels, rounding up: 50dp at density 2.75 gives
        // 137.5, which ceils to 138px. The width is not applied; the view fills its parent and is
        // centered.
        int heightPx = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                getContext().getResources().getDisplayMetrics()));
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightPx,
                android.view.Gravity.CENTER);
        adView.setLayoutParams(adLayoutParams);
        adView.loadAd();
    }

    @Override
    protected void loadInterstitial(String adUnitId, Consumer<Consumer<Activity>> interstitialAvailableCallback) {
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, getContext());
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Hands the caller a show action bound to this ad instance; calling it with an
                // Activity presents the ad.
                interstitialAvailableCallback.accept(interstitialAd::showAd);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {}

            @Override
            public void onAdHidden(MaxAd ad) {}

            @Override
            public void onAdClicked(MaxAd ad) {}

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (AdSupervisorDebug.LOGGING) Log.v(LOG_TAG, "loadInterstitial: onAdLoadFailed: " + error);
                interstitialAvailableCallback.accept(null);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void loadRewardedVideo(String adUnitId, Consumer<Consumer<Pair<Activity, Runnable>>> rewardedVideoAvailableCallback) {
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, getContext());
        rewardedAd.setListener(new MaxRewardedAdListener() {
            // Set when the show action runs and read later in onUserRewarded, so a reward reported
            // before any show through this listener is dropped.
            Runnable rewardCallback;

            @Override
            public void onAdLoaded(MaxAd ad) {
                rewardedVideoAvailableCallback.accept(pair -> {
                    rewardCallback = pair.second;
                    rewardedAd.showAd(pair.first);
                });
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {}

            @Override
            public void onAdHidden(MaxAd ad) {}

            @Override
            public void onAdClicked(MaxAd ad) {}

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (AdSupervisorDebug.LOGGING) Log.v(LOG_TAG, "loadRewardedVideo: onAdLoadFailed: " + error);
                rewardedVideoAvailableCallback.accept(null);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The MaxReward amount and label are ignored; only the caller's Runnable runs.
                if (rewardCallback != null) {
                    rewardCallback.run();
                }
            }
        });
        rewardedAd.loadAd();
    }

    private static void resolveAdvertisingId(Context context, Consumer<String> advertisingIdCallback) {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main
        // thread, so the lookup runs on a fresh thread.
        new Thread(() -> {
            // Holder the lambda can write into; it stays null if the lookup throws.
            AtomicReference<String> advertisingId = new AtomicReference<>();
            try {
                advertisingId.set(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
            } catch (Throwable e) {
                // Any Throwable is swallowed and only logged when debug logging is on, so the
                // callback receives null instead of the error.
                if (AdSupervisorDebug.LOGGING) Log.w(LOG_TAG, e);
            } finally {
                // Placed in finally so the callback runs once whether or not the lookup succeeded,
                // and always on the main thread, where performInit continues.
                new Handler(Looper.getMainLooper()).post(() -> advertisingIdCallback.accept(advertisingId.get()));
            }
        }).start();
    }
}
