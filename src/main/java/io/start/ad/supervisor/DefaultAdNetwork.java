/*
 * Base ad network whose hooks report failure by default: init yields false and each loader hands
 * back null. The final getters wrap the matching protected hook in its wrapper class, passing the
 * ad unit's id, so subclasses override only performInit and the load methods. init() runs
 * performInit once and keeps the same LiveData for later calls.
 */
package io.start.ad.supervisor;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.function.Consumer;

public class DefaultAdNetwork implements AdNetwork {
    private final Context context;
    private final String id;

    private MutableLiveData<Boolean> initialized;

    public DefaultAdNetwork(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public final LiveData<Boolean> init() {
        if (initialized == null) {
            MutableLiveData<Boolean> result = new MutableLiveData<>();
            // Set before performInit runs, so a re-entrant init() returns this same LiveData
            // instead of starting again.
            initialized = result;
            // postValue lets a subclass report from any thread.
            performInit(result::postValue);
        }
        return initialized;
    }

    protected void performInit(Consumer<Boolean> result) {
        result.accept(false);
    }

    @Override
    public final AdBanner getBanner(AdUnit adUnit) {
        return new AdBannerWrapper(this, (width, height, consumer) -> loadBanner(adUnit.getId(), width, height, consumer));
    }

    protected void loadBanner(String id, int width, int height, Consumer<View> consumer) {
        consumer.accept(null);
    }

    @Override
    public final AdNative getNative(AdUnit adUnit) {
        // Tags each loaded native ad with this network's id, for example a Pair of the id and the
        // ad object.
        return new AdNativeWrapper(this, consumer -> loadNative(adUnit.getId(), v -> consumer.accept(Pair.create(getId(), v))));
    }

    protected void loadNative(String id, Consumer<Object> consumer) {
        consumer.accept(null);
    }

    @Override
    public final AdInterstitial getInterstitial(AdUnit adUnit) {
        return new AdInterstitialWrapper(this, consumer -> loadInterstitial(adUnit.getId(), consumer));
    }

    protected void loadInterstitial(String id, Consumer<Consumer<Activity>> consumer) {
        consumer.accept(null);
    }

    @Override
    public final AdRewardedVideo getRewardedVideo(AdUnit adUnit) {
        return new AdRewardedVideoWrapper(this, consumer -> loadRewardedVideo(adUnit.getId(), consumer));
    }

    /**
     * An override must call consumer with a show callback taking the activity and a Runnable, or
     * with null on failure.
     */
    protected void loadRewardedVideo(String id, Consumer<Consumer<Pair<Activity, Runnable>>> consumer) {
        consumer.accept(null);
    }
}
