/*
 * Lets callers share one banner load. Each call gets the same LiveData until a result is settled.
 * The first call waits for the network's init result, then either runs the loader or posts null.
 * The cache is cleared when no ad arrives, or when the loaded view first attaches to a window, so
 * later calls start a new load.
 */
package io.start.ad.supervisor;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

public class AdBannerWrapper implements AdBanner {

    public interface Loader {
        /**
         * Passes the loaded view to the consumer, or null when no ad could be loaded.
         */
        void load(int width, int height, Consumer<View> consumer);
    }

    private final AdNetwork adNetwork;
    private final Loader loader;
    private MutableLiveData<View> liveData;

    public AdBannerWrapper(AdNetwork adNetwork, Loader loader) {
        this.adNetwork = adNetwork;
        this.loader = loader;
    }

    @Override
    public LiveData<View> load(int width, int height) {
        // A banner that is pending, or loaded but not yet attached, is handed back as is; this
        // call's width and height are then ignored.
        if (liveData != null) {
            return liveData;
        }
        MutableLiveData<View> ld = new MutableLiveData<>();
        liveData = ld;

        Utils.once(adNetwork.init(), initialized -> {
            if (Boolean.TRUE.equals(initialized)) {
                loader.load(width, height, ad -> {
                    ld.postValue(ad);
                    if (ad == null) {
                        // A failed load clears the cache so the next call tries again.
                        liveData = null;
                    } else {
                        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View view) {
                                // Once attached, the view is in use, so the next call gets a fresh
                                // banner; removing the listener makes this run only once.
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
        return ld;
    }
}
