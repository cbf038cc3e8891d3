/*
 * Wraps the LevelPlay mediation SDK in the DefaultAdNetwork contract. performInit starts the SDK
 * with the app key. Each load method creates a new ad object with its own listener, starts
 * loading, and later gives the consumer a loaded banner View, a function that shows the ad in an
 * Activity, or null on failure. Rewarded loads keep the reward runnable passed at show time inside
 * the listener and run it when the SDK reports the reward.
 */
package io.start.ad.supervisor.levelplay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import io.start.ad.supervisor.AdSupervisorDebug;
import io.start.ad.supervisor.DefaultAdNetwork;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class LevelPlayAdNetwork extends DefaultAdNetwork {

    private static final String LOG_TAG = "LevelPlayAdNetwork";

    /**
     * App key used only to build the init request.
     */
    private final String appKey;

    public LevelPlayAdNetwork(
            @NonNull Context context,
            @NonNull String id,
            @NonNull String appKey) {
        super(context, id);
        this.appKey = appKey;
    }

    @Override
    protected void performInit(@NonNull Consumer<Boolean> initCallback) {
        // All four formats are declared as legacy ad formats in the init request.
        final List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(
                LevelPlay.AdFormat.BANNER,
                LevelPlay.AdFormat.INTERSTITIAL,
                LevelPlay.AdFormat.REWARDED,
                LevelPlay.AdFormat.NATIVE_AD
        );
        final LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(appKey)
                .withLegacyAdFormats(legacyAdFormats)
                .build();
        // The SDK result becomes a boolean: onInitSuccess gives true and onInitFailed gives false.
        // The configuration and error objects are not passed on.
        LevelPlay.init(getContext(), initRequest, new LevelPlayInitListener() {
            @Override
            public void onInitSuccess(@NonNull LevelPlayConfiguration configuration) {
                initCallback.accept(true);
            }

            @Override
            public void onInitFailed(@NonNull LevelPlayInitError error) {
                initCallback.accept(false);
            }
        });
    }

    @Override
    protected void loadBanner(
            String adUnitId,
            int width,
            int height,
            @NonNull Consumer<View> consumer) {
        // Only two sizes are possible. A slot at least 300 wide and 250 high gets
        // MEDIUM_RECTANGLE, so 300x250 or 336x280 pick the rectangle. Anything else gets BANNER,
        // so 320x50 or 728x90 pick the banner because their height is under 250.
        final LevelPlayAdSize adSize = width >= 300 && height >= 250 ?
                LevelPlayAdSize.MEDIUM_RECTANGLE : LevelPlayAdSize.BANNER;
        final LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                .setAdSize(adSize)
                .build();
        // Width and height only choose between the two sizes; they are not applied to the view.
        final LevelPlayBannerAdView adView = new LevelPlayBannerAdView(getContext(), adUnitId, config);
        adView.setBannerListener(new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
                // The view reaches the consumer only after it has loaded. A failed load yields
                // null instead.
                consumer.accept(adView);
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                if (AdSupervisorDebug.LOGGING) {
                    Log.v(LOG_TAG, "loadBanner: onAdLoadFailed: " + error);
                }
                consumer.accept(null);
            }
        });
        adView.loadAd();
    }

    @Override
    protected void loadInterstitial(
            String adUnitId,
            @NonNull Consumer<Consumer<Activity>> consumer) {
        // Each call creates its own interstitial object, so this listener reports only this load.
        final LevelPlayInterstitialAd interstitialAd = new LevelPlayInterstitialAd(adUnitId);
        interstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
                // interstitialAd::showAd fits Consumer<Activity>, so display waits for the
                // caller's Activity.
                consumer.accept(interstitialAd::showAd);
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                if (AdSupervisorDebug.LOGGING) {
                    Log.v(LOG_TAG, "loadInterstitial: onAdLoadFailed: " + error);
                }
                consumer.accept(null);
            }

            // Display, click, close and info-change events are left empty; the consumer hears only
            // the load outcome.
            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdError error,
                    @NonNull LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void loadRewardedVideo(
            String adUnitId,
            @NonNull Consumer<Consumer<Pair<Activity, Runnable>>> consumer) {
        // Each call builds a new ad and listener, so one load's rewardCallback cannot be run by
        // another load's reward.
        final LevelPlayRewardedAd rewardedAd = new LevelPlayRewardedAd(adUnitId);
        rewardedAd.setListener(new LevelPlayRewardedAdListener() {
            // Holds the runnable from the pair given at show time. It stays null until the show
            // function runs.
            Runnable rewardCallback;

            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
                consumer.accept(pair -> {
                    // The runnable is stored before showAd, so it is already in place when
                    // onAdRewarded arrives.
                    rewardCallback = pair.second;
                    rewardedAd.showAd(pair.first);
                });
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                if (AdSupervisorDebug.LOGGING) {
                    Log.v(LOG_TAG, "loadRewardedVideo: onAdLoadFailed: " + error);
                }
                consumer.accept(null);
            }

            // Display is not reported; only load outcomes and rewards reach the caller.
            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(@NonNull LevelPlayReward reward, @NonNull LevelPlayAdInfo adInfo) {
                // A reward reported before the show function stored a runnable is dropped.
                if (rewardCallback != null) {
                    rewardCallback.run();
                }
            }
        });
        // Loading starts after the listener is attached, so this load's result reaches it.
        rewardedAd.loadAd();
    }
}
