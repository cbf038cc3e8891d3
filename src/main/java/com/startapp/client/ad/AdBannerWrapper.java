/*
 * Wraps a network's banner loader so that load calls made while an ad is pending or not yet shown
 * share one MutableLiveData. The network is initialized and the loader run only for the first of
 * those calls. The loader receives a callback for the loaded View or null. A null View, a failed
 * init, or the View being attached to a window clears the cached LiveData, so the next load starts
 * afresh. Each caller's consumer gets one value through Utils.once.
 */
package com.startapp.client.ad;

import android.view.View;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

public class AdBannerWrapper implements AdBanner {

    private final AdNetwork adNetwork;
    private final Consumer<Consumer<View>> loader;
    /**
     * Non-null only while a load is in flight or its loaded View has not yet been attached.
     */
    private MutableLiveData<View> liveData;

    public AdBannerWrapper(AdNetwork adNetwork, Consumer<Consumer<View>> loader) {
        this.adNetwork = adNetwork;
        this.loader = loader;
    }

    @Override
    public void load(LifecycleOwner lifecycleOwner, Consumer<View> consumer) {
        MutableLiveData<View> current = liveData;
        if (current == null) {
            MutableLiveData<View> ld = new MutableLiveData<>();
            liveData = ld;
            current = ld;

            this.adNetwork.init(loaded -> {
                if (Boolean.TRUE.equals(loaded)) {
                    loader.accept(ad -> {
                        ld.postValue(ad);
                        if (ad == null) {
                            liveData = null;
                        } else {
                            ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View view) {
                                    liveData = null;
                                    ad.removeOnAttachStateChangeListener(this);
                                }

                                @Override
                                public void onViewDetachedFromWindow(View view) {

                                }
                            });
                        }
                    });
                } else {
                    ld.postValue(null);
                    liveData = null;
                }
            });
        }

        if (consumer != null) {
            Utils.once(current, lifecycleOwner, consumer);
        }
    }
}
