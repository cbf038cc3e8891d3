package io.start.ad.supervisor;

import android.content.Context;

import androidx.lifecycle.LiveData;

public interface AdNetwork {
    Context getContext();
    /**
     * The key of this network in AdManager's network map.
     */
    String getId();
    /**
     * Holds true once the network can serve ads, and false otherwise.
     */
    LiveData<Boolean> init();
    AdBanner getBanner(AdUnit adUnit);
    AdNative getNative(AdUnit adUnit);
    AdInterstitial getInterstitial(AdUnit adUnit);
    AdRewardedVideo getRewardedVideo(AdUnit adUnit);
}
