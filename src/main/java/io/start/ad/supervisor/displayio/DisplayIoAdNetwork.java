/*
 * Adapts the ad SDK reached through the Controller singleton to the DefaultAdNetwork contract.
 * performInit starts the SDK once with the app id. loadInterstitial resolves a placement and
 * requests an ad, then hands the consumer either a function that shows the ad in an Activity or
 * null. Banner and rewarded loads go straight to the DefaultAdNetwork implementation.
 */
package io.start.ad.supervisor.displayio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.SdkInitListener;
import com.calsavex.ads.placements.Placement;
import com.calsavex.ads.request.AdRequest;

import io.start.ad.supervisor.AdSupervisorDebug;
import io.start.ad.supervisor.DefaultAdNetwork;

import java.util.function.Consumer;

public class DisplayIoAdNetwork extends DefaultAdNetwork {

    private static final String LOG_TAG = "DisplayIoAdNetwork";

    /**
     * App id passed to Controller.init on the first initialisation.
     */
    private final String appId;
    private final boolean testAds;

    public DisplayIoAdNetwork(
            @NonNull Context context,
            @NonNull String id,
            @NonNull String appId,
            boolean testAds) {
        super(context, id);
        this.appId = appId;
        this.testAds = testAds;
    }

    @Override
    protected void performInit(@NonNull Consumer<Boolean> initCallback) {
        // The Controller is one shared instance, so if it already reports initialized, success is
        // reported at once and init is not repeated.
        final Controller controller = Controller.getInstance();
        if (controller.isInitialized()) {
            initCallback.accept(true);
            return;
        }
        // Otherwise the result arrives through the listener: onInit reports true, onInitError
        // reports false and drops the error detail.
        controller.init(getContext(), appId, new SdkInitListener() {
            @Override
            public void onInit() {
                initCallback.accept(true);
            }

            @Override
            public void onInitError(DIOError error) {
                initCallback.accept(false);
            }
        });
    }

    @Override
    protected void loadBanner(
            String placementId,
            int width,
            int height,
            @NonNull Consumer<View> consumer) {
        // Adds nothing to the DefaultAdNetwork banner behaviour.
        super.loadBanner(placementId, width, height, consumer);
    }

    @Override
    protected void loadInterstitial(
            String placementId,
            @NonNull Consumer<Consumer<Activity>> consumer) {
        final Placement placement;
        // If getPlacement throws DioSdkException for this id, the consumer gets null and no
        // request is sent.
        try {
            placement = Controller.getInstance().getPlacement(placementId);
        } catch (DioSdkException e) {
            consumer.accept(null);
            return;
        }
        final AdRequest request = placement.newAdRequest();
        // Each call builds a new request, and its listener is set before requestAd so this
        // request's outcome reaches it.
        request
                .setAdRequestListener(new AdRequestListener() {
                    @Override
                    public void onAdReceived(@NonNull Ad ad) {
                        // The consumer receives ad::showAd, so display waits until the caller
                        // supplies an Activity.
                        consumer.accept(ad::showAd);
                    }

                    @Override
                    public void onNoAds(@NonNull DIOError error) {
                        // "No ads" and a load failure end the same way: logged only when debug
                        // logging is on, then reported as null.
                        if (AdSupervisorDebug.LOGGING) {
                            Log.v(LOG_TAG, "loadInterstitial: onNoAds: " + error);
                        }
                        consumer.accept(null);
                    }

                    @Override
                    public void onFailedToLoad(@NonNull DIOError error) {
                        if (AdSupervisorDebug.LOGGING) {
                            Log.v(LOG_TAG, "loadInterstitial: onFailedToLoad: " + error);
                        }
                        consumer.accept(null);
                    }
                });
        request.requestAd();
    }

    @Override
    protected void loadRewardedVideo(
            String placementId,
            @NonNull Consumer<Consumer<Pair<Activity, Runnable>>> consumer) {
        // Adds nothing to the DefaultAdNetwork rewarded behaviour.
        super.loadRewardedVideo(placementId, consumer);
    }
}
