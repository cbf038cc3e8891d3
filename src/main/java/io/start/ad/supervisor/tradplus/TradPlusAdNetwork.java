/*
 * Adapts the TradPlus SDK to the DefaultAdNetwork contract. performInit starts the SDK with the
 * app id, and each load method builds a TradPlus ad object from the context, attaches a listener
 * and then starts loading. Every loader reports through its consumer: a usable object when the ad
 * loads, null when it fails. Banner and native ads are handed over as the SDK objects themselves.
 * Interstitial and rewarded ads are handed over as show functions that the caller runs later with
 * an Activity.
 */
package io.start.ad.supervisor.tradplus;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import io.start.ad.supervisor.AdSupervisorDebug;
import io.start.ad.supervisor.DefaultAdNetwork;

import java.util.function.Consumer;

public class TradPlusAdNetwork extends DefaultAdNetwork {

  private static final String LOG_TAG = TradPlusAdNetwork.class.getSimpleName();

  private final String appId;
  private final boolean testAds;

  public TradPlusAdNetwork(final Context context, final String name, final String appId,
      final boolean testAds) {
    super(context, name);
    this.appId = appId;
    this.testAds = testAds;
  }

  @Override
  protected void performInit(final Consumer<Boolean> initCallback) {
    // The listener is set before initSdk so that a completion reported during that call still
    // reaches initCallback; this path only ever reports success.
    TradPlusSdk.setTradPlusInitListener(() -> initCallback.accept(true));
    TradPlusSdk.initSdk(getContext(), appId);
  }

  @Override
  protected void loadBanner(String placementId, int width, int height, Consumer<View> consumer) {
    final TPBanner adView = new TPBanner(getContext());
    // On load the consumer receives the TPBanner view itself; the width and height arguments are
    // never passed to the SDK.
    adView.setAdListener(new BannerAdListener() {
      @Override
      public void onAdLoaded(TPAdInfo tpAdInfo) {
        consumer.accept(adView);
      }

      @Override
      public void onAdLoadFailed(TPAdError tpAdError) {
        if (AdSupervisorDebug.LOGGING) {
          // tpAdError may be null, in which case the message ends in "null" instead of throwing.
          Log.v(LOG_TAG,
              "loadBanner: onAdLoadFailed: " + (tpAdError != null ? tpAdError.getErrorCode() + ", " + tpAdError.getErrorMsg() : null));
        }
        // A null view tells the caller that no banner is available for this placement.
        consumer.accept(null);
      }


    });
    adView.loadAd(placementId);
  }

  @Override
  protected void loadNative(String placementId, Consumer<Object> consumer) {
    final TPNative nativeAd = new TPNative(getContext(), placementId);
    nativeAd.setAdListener(new NativeAdListener() {
      @Override
      public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
        // The consumer receives the TPNative wrapper, not the TPBaseAd delivered to this callback.
        consumer.accept(nativeAd);
      }

      @Override
      public void onAdLoadFailed(TPAdError tpAdError) {
        if (AdSupervisorDebug.LOGGING) {
          Log.v(LOG_TAG,
              "loadNative: onAdLoadFailed: " + (tpAdError != null ? tpAdError.getErrorCode() + ", " + tpAdError.getErrorMsg() : null));
        }
        consumer.accept(null);
      }
    });
    nativeAd.loadAd();
  }

  @Override
  protected void loadInterstitial(String placementId, Consumer<Consumer<Activity>> consumer) {
    final TPInterstitial interstitialAd = new TPInterstitial(getContext(), placementId);
    interstitialAd.setAdListener(new InterstitialAdListener() {
      @Override
      public void onAdLoaded(TPAdInfo tpAdInfo) {
        // The consumer gets a deferred show action, so nothing is displayed until the caller
        // supplies an Activity; showAd receives null as its second argument.
        consumer.accept((Activity activity) -> interstitialAd.showAd(activity, null));
      }

      @Override
      public void onAdFailed(TPAdError tpAdError) {
        if (AdSupervisorDebug.LOGGING) {
          Log.v(LOG_TAG,
              "loadInterstitial: onAdLoadFailed: " + (tpAdError != null ? tpAdError.getErrorCode() + ", " + tpAdError.getErrorMsg() : null));
        }
        // A null action means there is nothing to show, so the caller must check before invoking
        // it.
        consumer.accept(null);
      }

      @Override
      public void onAdImpression(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdClicked(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdVideoStart(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {

      }

      @Override
      public void onAdVideoEnd(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdClosed(TPAdInfo tpAdInfo) {

      }
    });
    interstitialAd.loadAd();
  }

  @Override
  protected void loadRewardedVideo(String placementId, Consumer<Consumer<Pair<Activity,
      Runnable>>> consumer) {

    final TPReward rewardAd = new TPReward(getContext(), placementId);
    rewardAd.setAdListener(new RewardAdListener() {
      // Slot for the reward runnable, scoped to this one load. It stays null until the show
      // function runs, so a reward reported before show does nothing.
      Runnable rewardCallback;

      @Override
      public void onAdLoaded(TPAdInfo tpAdInfo) {
        consumer.accept((Pair<Activity, Runnable> pair) -> {
          // The callback is stored before showAd so it is already set when onAdReward fires for
          // this display. For example, passing (activity, grantCoins) stores grantCoins, shows the
          // ad, and the later reward event runs grantCoins.
          this.rewardCallback = pair.second;
          rewardAd.showAd(pair.first, null);
        });
      }

      @Override
      public void onAdFailed(TPAdError tpAdError) {
        if (AdSupervisorDebug.LOGGING) {
          Log.v(LOG_TAG,
              "loadRewardedVideo: onAdLoadFailed: " + (tpAdError != null ? tpAdError.getErrorCode() + ", " + tpAdError.getErrorMsg() : null));
        }
        consumer.accept(null);
      }

      @Override
      public void onAdReward(TPAdInfo tpAdInfo) {
        // Rewards are granted only when the ad was shown through the function handed out above.
        if (rewardCallback != null) {
          rewardCallback.run();
        }
      }

      @Override
      public void onAdImpression(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdClicked(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdVideoStart(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {

      }

      @Override
      public void onAdVideoEnd(TPAdInfo tpAdInfo) {

      }

      @Override
      public void onAdClosed(TPAdInfo tpAdInfo) {

      }
    });
    // Loading starts only after the listener is attached, so every load result reaches it.
    rewardAd.loadAd();
  }
}
