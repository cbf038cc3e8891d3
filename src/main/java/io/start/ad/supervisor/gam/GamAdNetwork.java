/*
 * Connects the Google Mobile Ads SDK, through its Ad Manager classes, to the DefaultAdNetwork
 * contract for banners, interstitials and rewarded ads. Each load method builds a fresh request
 * and reports asynchronously to its consumer: a loaded View or a show function on success, null on
 * failure. When testAds is set, every load swaps the caller's ad unit id for the matching fixed
 * test unit. Initialisation waits for the SDK's completion callback.
 */
package io.start.ad.supervisor.gam;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.start.ad.supervisor.AdSupervisorDebug;
import io.start.ad.supervisor.DefaultAdNetwork;

import java.util.function.Consumer;

public class GamAdNetwork extends DefaultAdNetwork {

    private static final String LOG_TAG = "GamAdNetwork";

    /**
     * One test unit per format, used in place of the caller's id whenever testAds is true.
     */
    private static final String TEST_INTERSTITIAL_AD_UNIT = "/21775744923/example/interstitial";
    private static final String TEST_REWARDED_VIDEO_AD_UNIT = "/21775744923/example/rewarded";
    private static final String TEST_BANNER_AD_UNIT = "/21775744923/example/adaptive-banner";
    private final boolean testAds;

    public GamAdNetwork(
            @NonNull Context context,
            @NonNull String id,
            boolean testAds) {
        super(context, id);
        this.testAds = testAds;
    }

    @Override
    protected void performInit(@NonNull Consumer<Boolean> initCallback) {
        // Success is reported whenever the completion listener fires, and the status it passes is
        // not inspected, so this path never reports false.
        MobileAds.initialize(getContext(), status -> initCallback.accept(true));
    }

    @Override
    protected void loadBanner(
            String adUnitId,
            int width,
            int height,
            @NonNull Consumer<View> consumer) {
        final AdManagerAdView adView = new AdManagerAdView(getContext());
        // The ad size is fixed at the requested dimensions, so a 320 by 50 request makes a 320x50
        // AdSize.
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(testAds ? TEST_BANNER_AD_UNIT : adUnitId);
        // The view reaches the consumer only after onAdLoaded, so the caller never gets an
        // unfilled banner. On failure the consumer gets null and the view is dropped.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                consumer.accept(adView);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                if (AdSupervisorDebug.LOGGING) {
                    Log.v(LOG_TAG, "loadBanner: onAdFailedToLoad: " + error);
                }
                consumer.accept(null);
            }
        });
        // Loading starts last, after the size, unit id and listener are in place, so the listener
        // sees the outcome.
        adView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    @Override
    protected void loadInterstitial(
            String adUnitId,
            @NonNull Consumer<Consumer<Activity>> consumer) {
        AdManagerInterstitialAd.load(
                getContext(),
                testAds ? TEST_INTERSTITIAL_AD_UNIT : adUnitId,
                new AdManagerAdRequest.Builder().build(),
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                        // ad::show fits Consumer<Activity>, so the interstitial appears only when
                        // the caller passes an Activity.
                        consumer.accept(ad::show);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        if (AdSupervisorDebug.LOGGING) {
                            Log.v(LOG_TAG, "loadInterstitial: onAdFailedToLoad: " + error);
                        }
                        consumer.accept(null);
                    }
                }
        );
    }

    @Override
    protected void loadRewardedVideo(
            String adUnitId,
            @NonNull Consumer<Consumer<Pair<Activity, Runnable>>> consumer) {
        RewardedAd.load(
                getContext(),
                testAds ? TEST_REWARDED_VIDEO_AD_UNIT : adUnitId,
                new AdManagerAdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // The show function takes an Activity and Runnable pair. The ad is shown
                        // in pair.first, and pair.second runs from the earned-reward listener, so
                        // the runnable fires only when the SDK reports a reward. The reward's
                        // amount and type are ignored.
                        consumer.accept(pair -> ad.show(
                                pair.first,
                                reward -> pair.second.run()
                        ));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        if (AdSupervisorDebug.LOGGING) {
                            Log.v(LOG_TAG, "loadRewardedVideo: onAdFailedToLoad: " + error);
                        }
                        // The failed load is reported as null so the caller knows no rewarded ad
                        // is available.
                        consumer.accept(null);
                    }
                }
        );
    }
}
