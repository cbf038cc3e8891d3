package io.start.ad.supervisor;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

/**
 * Shares one pending load across callers. Each result is handed out once: when it arrives the
 * cache is cleared, so the next load starts a new request.
 */
public class AdNativeWrapper implements AdNative {

    private final AdNetwork adNetwork;
    private final Consumer<Consumer<Pair<String, Object>>> loader;
    private MutableLiveData<Pair<String, Object>> liveData;

    public AdNativeWrapper(AdNetwork adNetwork, Consumer<Consumer<Pair<String, Object>>> loader) {
        this.adNetwork = adNetwork;
        this.loader = loader;
    }

    @Override
    public LiveData<Pair<String, Object>> load() {
        if (liveData != null) {
            return liveData;
        }
        MutableLiveData<Pair<String, Object>> ld = new MutableLiveData<>();
        liveData = ld;

        Utils.once(adNetwork.init(), initialized -> {
            if (Boolean.TRUE.equals(initialized)) {
                loader.accept(ad -> {
                    ld.postValue(ad);
                    liveData = null;
                });
            } else {
                ld.postValue(null);
                liveData = null;
            }
        });
        return ld;
    }
}
