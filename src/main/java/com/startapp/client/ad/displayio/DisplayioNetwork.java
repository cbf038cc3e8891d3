/*
 * Connects an interstitial-only ad SDK, reached through the Controller singleton, to
 * DefaultAdNetwork. init checks the Controller's own initialized state on each call. When the SDK
 * is not yet initialized, init attaches the callback to the LiveData and then starts the SDK with
 * appId, and its listener posts true or false. getInterstitial returns a wrapper whose loader
 * finds the placement by ad unit id and requests an ad. It then answers with a show reference, or
 * with null on no fill, on failure or on any exception.
 */
package com.startapp.client.ad.displayio;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.SdkInitListener;
import com.calsavex.ads.request.AdRequest;
import com.startapp.client.ad.AdInterstitial;
import com.startapp.client.ad.AdInterstitialWrapper;
import com.startapp.client.ad.AdUnit;
import com.startapp.client.ad.DefaultAdNetwork;
import com.startapp.client.ad.Utils;

public class DisplayioNetwork extends DefaultAdNetwork {

    private static final String LOG_TAG = "DisplayioNetwork";

    private final LifecycleOwner lifecycleOwner;
    /**
     * Application id handed to Controller.init; it is read only when the SDK is not yet
     * initialized.
     */
    private final String appId;
    private MutableLiveData<Boolean> initialized;

    public DisplayioNetwork(Context context, LifecycleOwner lifecycleOwner, String appId) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;
        this.appId = appId;
    }

    /**
     * The LiveData is created once, and the result comes from the SDK listener below. When the
     * SDK is already initialized, the callback gets true at once.
     */
    @Override
    public void init(Consumer<Boolean> callback) {
        if (initialized == null) {
            initialized = new MutableLiveData<>();
        }

        // The SDK's own state decides the branch, not whether this instance has created its
        // LiveData.
        Controller controller = Controller.getInstance();
        if (!controller.isInitialized()) {
            SdkInitListener sdkInitListener = new SdkInitListener() {
                @Override
                public void onInit() {
                    initialized.postValue(true);
                }

                @Override
                public void onInitError(DIOError error) {
                    // This listener method is the only place in this class that posts false, so
                    // callers can see an initialization error.
                    initialized.postValue(false);
                }
            };

            // Attached before the SDK is started, so the callback is in place before either
            // listener method can post a value.
            Utils.once(initialized, lifecycleOwner, callback);
            controller.init(getContext(), appId, sdkInitListener);
        } else {
            callback.accept(true);
        }
    }

    @Override
    public AdInterstitial getInterstitial(AdUnit adUnit) {
        return new AdInterstitialWrapper(this, callback -> {
            try {
                AdRequest request = Controller.getInstance()
                        .getPlacement(adUnit.getId())
                        .newAdRequest();
                request
                        .setAdRequestListener(new AdRequestListener() {
                            @Override
                            public void onAdReceived(Ad ad) {
                                // Passes a reference to showAd, leaving the wrapper to decide when
                                // to display the received ad.
                                callback.accept(ad::showAd);
                            }

                            @Override
                            public void onNoAds(DIOError error) {
                                // No fill and load failure both map to null, so the wrapper cannot
                                // tell them apart.
                                callback.accept(null);
                            }

                            @Override
                            public void onFailedToLoad(DIOError error) {
                                callback.accept(null);
                            }
                        });
                request.requestAd();
            } catch (Exception e) {
                // A failed placement lookup or request reports no ad
                callback.accept(null);
            }
        });
    }
}
