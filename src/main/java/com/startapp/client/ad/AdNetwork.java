/*
 * Abstraction over an ad provider: init reports availability, and the factories create format
 * wrappers per unit.
 */
package com.startapp.client.ad;

import android.content.Context;

import androidx.core.util.Consumer;

public interface AdNetwork {
    void init(Consumer<Boolean> consumer);
    Context getContext();
    AdBanner getBanner(AdUnit adUnit);
    AdInterstitial getInterstitial(AdUnit adUnit);
}
