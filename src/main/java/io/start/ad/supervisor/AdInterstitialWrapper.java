package io.start.ad.supervisor;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

public class AdInterstitialWrapper implements AdInterstitial {

    static class LiveDataWrapper {
        /**
         * The show action of the loaded ad, or null when the load failed.
         */
        final MutableLiveData<Consumer<Activity>> content;
        final MediatorLiveData<Boolean> loaded;

        LiveDataWrapper(MutableLiveData<Consumer<Activity>> content, MediatorLiveData<Boolean> loaded) {
            this.content = content;
            this.loaded = loaded;
        }
    }

    private final AdNetwork adNetwork;
    private final Consumer<Consumer<Consumer<Activity>>> loader;

    private LiveDataWrapper liveData;

    public AdInterstitialWrapper(AdNetwork adNetwork, Consumer<Consumer<Consumer<Activity>>> loader) {
        this.adNetwork = adNetwork;
        this.loader = loader;
    }

    @Override
    public LiveData<Boolean> load() {
        // Repeat calls share one pending or finished load; the state is cleared after a failure
        // and after show(), so the next call starts a new request.
        if (liveData != null) {
            return liveData.loaded;
        }
        MutableLiveData<Consumer<Activity>> content = new MutableLiveData<>();
        MediatorLiveData<Boolean> loaded = new MediatorLiveData<>();
        loaded.addSource(content, value -> {
            loaded.removeSource(content);
            if (value == null) {
                liveData = null;
                loaded.setValue(false);
            } else {
                loaded.setValue(true);
            }
        });
        liveData = new LiveDataWrapper(content, loaded);

        Utils.once(adNetwork.init(), initialized -> {
            if (Boolean.TRUE.equals(initialized)) {
                loader.accept(content::postValue);
            } else {
                content.postValue(null);
            }
        });

        // Keeps the mediator following its source even if the caller never observes the result.
        Utils.once(loaded, __ -> {
        });
        return loaded;
    }

    @Override
    public boolean isLoaded() {
        // Stays false while a load is pending, because loaded is unset until the posted result
        // arrives.
        return liveData != null && liveData.loaded.getValue() != null;
    }

    @Override
    public boolean show(Activity activity) {
        Consumer<Activity> showAction = liveData != null ? liveData.content.getValue() : null;
        if (showAction == null) {
            return false;
        } else {
            showAction.accept(activity);
            // Each ad is shown at most once. Showing again needs a new load().
            liveData = null;
            return true;
        }
    }
}
