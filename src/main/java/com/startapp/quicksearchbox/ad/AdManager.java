/*
 * Initializes the AppLovin SDK lazily through a singleton bound to the application context, and
 * holds back ad-load requests until initialization completes. Each load method wraps its work in
 * whenInitialized, which either runs it at once or queues it in runAfterInit and, on the first
 * request only, starts SDK initialization. When the SDK calls back, onSdkInitialized posts every
 * queued load to the main looper in queue order. Load results reach callers through Callback, with
 * null meaning the load failed.
 */
package com.startapp.quicksearchbox.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads AppLovin ads.
 */
@SuppressWarnings("StaticVariableMayNotBeInitialized")
public class AdManager {
	private static final String LOG_TAG = "AdManager";
	private static AdManager instance;

	/**
	 * Always an application context, so the singleton keeps no Activity alive.
	 */
	private final Context context;
	/**
	 * Three states: null means initialization has not started, false means it is in progress, true
	 * means it is done.
	 */
	private Boolean initialized;
	/**
	 * Loads requested before initialization finishes; onSdkInitialized drains and then clears it.
	 */
	private final List<Runnable> runAfterInit = new LinkedList<>();

	private AdManager(Context context) {
		this.context = context;
	}

	public static AdManager getInstance(Context c) {
		if (instance == null)
			instance = new AdManager(c.getApplicationContext());
		return instance;
	}

	private void whenInitialized(Runnable run) {
		// Comparing against Boolean.TRUE handles the null state without unboxing.
		if (Boolean.TRUE.equals(initialized)) {
			run.run();
		} else {
			runAfterInit.add(run);
			// Only the first pending request starts initialization; later ones just queue while
			// the flag is false.
			if (initialized == null) {
				initialized = false;
				AppLovinSdk.getInstance(context).initializeSdk(config -> onSdkInitialized());
			}
		}
	}

	private void onSdkInitialized() {
		// Set before draining, so any load requested afterwards runs directly instead of queuing.
		initialized = true;
		// Queued loads are posted to the main looper, so they run on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		for (Runnable run : runAfterInit)
			mainHandler.post(run);
		// Clearing after posting is fine because the Handler keeps its own references to the
		// posted runnables.
		runAfterInit.clear();
	}

	/**
	 * Invoked with null if no ads were loaded.
	 */
	public void loadNative(String sdkKey, Activity activity, Callback<MaxNativeAdView> call) {
		whenInitialized(() -> {
			MaxNativeAdLoader loader = new MaxNativeAdLoader(sdkKey, activity);
			loader.setNativeAdListener(new MaxNativeAdListener() {
				@Override
				public void onNativeAdLoaded(final MaxNativeAdView view, final MaxAd ad) {
					call.call(view);
				}

				@Override
				public void onNativeAdLoadFailed(final String adUnit, final MaxError error) {
					// Failure reports null; the error details are not passed on.
					call.call(null);
				}

				@Override
				public void onNativeAdClicked(final MaxAd ad) {
					Log.v(LOG_TAG, "onNativeAdClicked: " + ad);
				}
			});
			loader.loadAd();
		});
	}

	/**
	 * Invoked with null if no ads were loaded.
	 */
	public void loadBanner(String sdkKey, Activity activity, Callback<MaxAdView> call) {
		whenInitialized(() -> {
			MaxAdView adView = new MaxAdView(sdkKey, activity);
			adView.setListener(new MaxAdViewAdListener() {
				@Override public void onAdLoaded(MaxAd ad) {
					call.call(adView);
				}
				@Override public void onAdLoadFailed(String adUnit, MaxError error) {
					call.call(null);
				}
				// Display and click events are ignored; only the load outcome reaches the
				// callback.
				@Override public void onAdHidden(MaxAd ad) { }
				@Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
				@Override public void onAdCollapsed(MaxAd ad) { }
				@Override public void onAdExpanded(MaxAd ad) { }
				@Override public void onAdDisplayed(MaxAd ad) { }
				@Override public void onAdClicked(MaxAd ad) { }
			});
			adView.loadAd();
		});
	}

	/**
	 * Invoked with null if no ads were loaded.
	 */
	public void loadInterstitial(String sdkKey, Activity activity, Callback<MaxInterstitialAd> call) {
		whenInitialized(() -> {
			MaxInterstitialAd interstitial = new MaxInterstitialAd(sdkKey, activity);
			interstitial.setListener(new MaxAdListener() {
				@Override public void onAdLoaded(MaxAd ad) {
					call.call(interstitial);
				}
				@Override public void onAdLoadFailed(String adUnit, MaxError error) {
					call.call(null);
				}
				@Override public void onAdHidden(MaxAd ad) { }
				@Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
				@Override public void onAdDisplayed(MaxAd ad) { }
				@Override public void onAdClicked(MaxAd ad) { }
			});
			// Only loads the ad; showing it is left to the caller through the returned instance.
			interstitial.loadAd();
		});
	}

	/**
	 * A single abstract method, so callers can pass a lambda.
	 */
	public interface Callback<T> {
		/** @param inst Null if ad loading failed. */
		void call(T inst);
	}
}
