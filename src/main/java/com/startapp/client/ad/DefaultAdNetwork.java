/*
 * No-op network that reports failed initialization and creates no banners or interstitials, so
 * AdManager returns null for any unit that names it.
 */
package com.startapp.client.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

public class DefaultAdNetwork implements AdNetwork {

    private final Context context;

    public DefaultAdNetwork(Context context) {
        this.context = context;
    }

    @Override
    public void init(@NonNull Consumer<Boolean> consumer) {
        // The false result is delivered on the caller's thread before init returns.
        consumer.accept(false);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Nullable
    @Override
    public AdBanner getBanner(AdUnit adUnit) {
        return null;
    }

    @Nullable
    @Override
    public AdInterstitial getInterstitial(AdUnit adUnit) {
        return null;
    }
}
