/*
 * Adapts the Start.io SDK to DefaultAdNetwork for interstitials. init configures the SDK once per
 * instance with appId and return ads disabled. It then attaches every caller's callback to a
 * LiveData that the SDK callback sets to true. getInterstitial returns a wrapper whose loader
 * builds AdPreferences, tags them with the ad unit id when one is present and loads a new
 * StartAppAd. The loader answers with a show action, or with null when no ad is received.
 */
package com.startapp.client.ad.startio;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.startapp.client.ad.AdInterstitial;
import com.startapp.client.ad.AdInterstitialWrapper;
import com.startapp.client.ad.AdUnit;
import com.startapp.client.ad.DefaultAdNetwork;
import com.startapp.client.ad.Utils;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class StartIoNetwork extends DefaultAdNetwork {

    private static final String LOG_TAG = "StartIoNetwork";

    private final LifecycleOwner lifecycleOwner;
    private final String appId;
    /**
     * Created on the first init call; a non-null value marks that the SDK init chain has already
     * been started.
     */
    private MutableLiveData<Boolean> initialized;

    public StartIoNetwork(Context context,  LifecycleOwner lifecycleOwner, String appId) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;
        this.appId = appId;
    }

    @Override
    public void init(Consumer<Boolean> callback) {
        if (initialized == null) {
            initialized = new MutableLiveData<>();
            StartAppSDK.initParams(getContext(), appId)
                    .setReturnAdsEnabled(false)
                    .setCallback(() -> initialized.postValue(true))
                    .init();
        }

        Utils.once(initialized, lifecycleOwner, callback);
    }

    @Override
    public AdInterstitial getInterstitial(AdUnit adUnit) {
        return new AdInterstitialWrapper(this, callback -> {
            AdPreferences prefs = new AdPreferences();
            // A null or empty id leaves the preferences untagged instead of setting an empty tag.
            if (!TextUtils.isEmpty(adUnit.getId())) {
                prefs.setAdTag(adUnit.getId());
            }

            StartAppAd startAppAd = new StartAppAd(getContext());
            startAppAd.loadAd(prefs, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // The activity argument is ignored; showAd runs on the StartAppAd created for
                    // this load.
                    callback.accept(activity -> startAppAd.showAd());
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    callback.accept(null);
                }
            });
        });
    }
}
