/*
 * Lazily loads one rewarded video through an ad network and hands its show callback to a
 * supervising activity. load() builds a pair of LiveData: the loader posts a show callback into
 * content, and the mediator loaded turns the first posted value into true or false. Repeated
 * load() calls share that pair until a failure or a show() clears it. show() reads the stored
 * callback, so it does nothing useful before load() has delivered one.
 */
package io.start.ad.supervisor;

import android.app.Activity;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

public class AdRewardedVideoWrapper implements AdRewardedVideo {

    /**
     * Holds one load attempt: the show callback the loader delivers, plus the success flag derived
     * from it.
     */
    static class LiveDataWrapper {
        final MutableLiveData<Consumer<Pair<Activity, Runnable>>> content;
        final MediatorLiveData<Boolean> loaded;

        LiveDataWrapper(MutableLiveData<Consumer<Pair<Activity, Runnable>>> content, MediatorLiveData<Boolean> loaded) {
            this.content = content;
            this.loaded = loaded;
        }
    }

    private final AdNetwork adNetwork;
    /**
     * Gets a sink for the show callback and must pass it one value, or null when no ad can be had.
     */
    private final Consumer<Consumer<Consumer<Pair<Activity, Runnable>>>> loader;

    private LiveDataWrapper liveData;

    public AdRewardedVideoWrapper(AdNetwork adNetwork, Consumer<Consumer<Consumer<Pair<Activity, Runnable>>>> loader) {
        this.adNetwork = adNetwork;
        this.loader = loader;
    }

    @Override
    public LiveData<Boolean> load() {
        // Reuses an attempt already in flight or finished, so callers share one load instead of
        // starting a second.
        if (liveData != null) {
            return liveData.loaded;
        }
        MutableLiveData<Consumer<Pair<Activity, Runnable>>> content = new MutableLiveData<>();
        MediatorLiveData<Boolean> loaded = new MediatorLiveData<>();
        // Reacts to the first posted value only, since the source is removed straight away; later
        // posts to content are ignored by loaded.
        loaded.addSource(content, value -> {
            loaded.removeSource(content);
            if (value == null) {
                // Dropping the failed attempt lets the next load() retry from scratch.
                liveData = null;
                loaded.setValue(false);
            } else {
                loaded.setValue(true);
            }
        });
        liveData = new LiveDataWrapper(content, loaded);

        // If the network reports anything but TRUE, null is posted, which the mediator above turns
        // into false.
        Utils.once(adNetwork.init(), initialized -> {
            if (Boolean.TRUE.equals(initialized)) {
                loader.accept(content::postValue);
            } else {
                content.postValue(null);
            }
        });

        Utils.once(loaded, __ -> {
        });
        return loaded;
    }

    @Override
    public boolean isLoaded() {
        // A failed load clears liveData before setting false, so any set value here means a
        // callback is ready.
        return liveData != null && liveData.loaded.getValue() != null;
    }

    @Override
    public boolean show(Activity activity, int requestCode) {
        Consumer<Pair<Activity, Runnable>> callback = liveData != null ? liveData.content.getValue() : null;
        if (callback == null) {
            return false;
        } else {
            activity.startActivityForResult(AdSupervisorActivity.createIntent(adNetwork.getContext(), callback), requestCode);
            // Clears the attempt so the callback is used for one show and the next load() fetches
            // a new ad.
            liveData = null;
            return true;
        }
    }
}
