/*
 * Wraps a network's interstitial loader and caches the pending or loaded show action in one
 * MutableLiveData shared by concurrent load calls. The network is initialized and the loader run
 * only when no cache exists. A null show action or a failed init clears the cache. show runs the
 * cached action once and then clears it, so each loaded ad is shown at most once.
 */
package com.startapp.client.ad;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

public class AdInterstitialWrapper implements AdInterstitial {

    private final AdNetwork adNetwork;
    private final Consumer<Consumer<Consumer<Activity>>> loader;
    private MutableLiveData<Consumer<Activity>> liveData;

    public AdInterstitialWrapper(AdNetwork adNetwork,
                                 Consumer<Consumer<Consumer<Activity>>> loader) {
        this.adNetwork = adNetwork;
        this.loader = loader;
    }

    @Override
    public void load(LifecycleOwner lifecycleOwner, Consumer<Boolean> consumer) {
        MutableLiveData<Consumer<Activity>> current = liveData;
        if (current == null) {
            MutableLiveData<Consumer<Activity>> ld = new MutableLiveData<>();
            liveData = ld;
            current = ld;

            this.adNetwork.init(loaded -> {
                if (Boolean.TRUE.equals(loaded)) {
                    loader.accept(showAction -> {
                        ld.postValue(showAction);
                        if (showAction == null) {
                            liveData = null;
                        }
                    });
                } else {
                    ld.postValue(null);
                    liveData = null;
                }
            });
        }
        if (consumer != null) {
            // Callers learn only whether a show action arrived, not the action itself.
            Utils.once(current, lifecycleOwner, showAction -> consumer.accept(showAction != null));
        }
    }

    @Override
    public boolean isLoaded() {
        // Results arrive through postValue, so this reads true only after the main thread has
        // applied the posted value.
        return liveData != null && liveData.getValue() != null;
    }

    @Override
    public boolean show(Activity activity) {
        Consumer<Activity> value = liveData != null ? liveData.getValue() : null;
        if (value != null) {
            value.accept(activity);
            liveData = null;
            return true;
        } else {
            return false;
        }
    }
}
