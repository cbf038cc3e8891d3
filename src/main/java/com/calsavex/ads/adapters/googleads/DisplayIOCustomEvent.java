/*
 * Bridges Google Mobile Ads mediation to the Controller ad SDK. initialize starts the shared
 * Controller with an app ID read from the JSON server parameter, and loadBannerAd and
 * loadInterstitialAd both go through loadAd, with the callback for the other format set to null.
 * loadAd checks that the Controller is initialized, parses the JSON parameter for a placement ID,
 * looks up the Placement, optionally applies interscroller display flags, then builds an AdRequest
 * tagged as GAM and starts it. The request listener later wraps the placement in a banner or
 * interstitial adapter, or reports through sendFailure, which notifies whichever callbacks are
 * non-null.
 */
package com.calsavex.ads.adapters.googleads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.InitListener;
import com.calsavex.ads.placements.BannerPlacement;
import com.calsavex.ads.placements.InterscrollerPlacement;
import com.calsavex.ads.placements.InterstitialPlacement;
import com.calsavex.ads.placements.Placement;
import com.calsavex.ads.request.AdRequest;
import com.calsavex.ads.request.AdRequestBuilder;
import com.calsavex.ads.request.AdRequestError;
import com.calsavex.ads.request.MediationPlatform;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayIOCustomEvent extends Adapter {

    /**
     * Key in the mediation extras Bundle whose string value, when present and non-empty, seeds the
     * AdRequest instead of a fresh one built from the placement.
     */
    public static final String DIO_AD_REQUEST = "dioAdRequest";

    /**
     * Suffixes appended to TAG to form failure messages, e.g. TAG + NO_PLACEMENT_WITH_ID + "42"
     * gives "DIO_SDK: no placement with ID: 42".
     */
    public static final String MISSED_CUSTOM_PARAMETER = ": missed custom parameter";
    public static final String NO_PLACEMENT_WITH_ID = ": no placement with ID: ";
    public static final String FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID = ": failed to load ad for placement ID: ";
    /**
     * Error domain attached to every AdError built in sendFailure.
     */
    public static final String DOMAIN = "display.io";
    public static final String TAG = "DIO_SDK";

    /**
     * Shared load path for both formats; when called from loadBannerAd or loadInterstitialAd,
     * exactly one of the two callbacks is non-null. Each early return below reports code 1 and
     * logs the same message. After the request starts, the outcome arrives later through the
     * listener.
     */
    public final void loadAd(Context context,
                        Bundle serverParameters,
                        Bundle mediationExtras,
                        MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> bannerCallback,
                        MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> interstitialCallback) {

        // Requires a prior successful initialize; without it no parsing or placement lookup is
        // attempted.
        if (!Controller.getInstance().isInitialized()) {
            sendFailure(bannerCallback, interstitialCallback,
                    1, TAG + " not initialized");
            Log.e(TAG, TAG + " not initialized");
            return;
        }

        String parameter = serverParameters.getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        JSONObject parameterObj;
        // Short-circuit order matters here. readParameter runs only for a non-empty string, and
        // parameterObj is assigned only on that path, so invalid JSON such as "abc" yields null
        // and fails at this check.
        if (parameter == null || parameter.isEmpty() ||
                ((parameterObj = readParameter(parameter)) == null)) {
            sendFailure(bannerCallback, interstitialCallback,
                    1, TAG + MISSED_CUSTOM_PARAMETER);
            Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
            return;
        }

        // A missing placementID key yields null. getString coerces a non-string value to text, so
        // {"placementID":123} gives "123".
        String placementId = readPlacementId(parameterObj);
        if (placementId == null) {
            sendFailure(bannerCallback, interstitialCallback,
                    1, TAG + MISSED_CUSTOM_PARAMETER);
            Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
            return;
        }

        Placement placement;

        // getPlacement may throw for an unknown ID; any exception is reported as no placement with
        // that ID.
        try {
            placement = Controller.getInstance().getPlacement(placementId);
        } catch (Exception e) {
            sendFailure(bannerCallback, interstitialCallback,
                    1, TAG + NO_PLACEMENT_WITH_ID + placementId);
            Log.e(TAG, TAG + NO_PLACEMENT_WITH_ID + placementId);
            return;
        }

        if (placement instanceof InterscrollerPlacement) {
            InterscrollerPlacement interscrollerPlacement = (InterscrollerPlacement) placement;
            // Each flag defaults to true when absent, and only an explicit false is pushed to the
            // placement. For example, {"placementID":"7","showHeader":false} calls
            // setShowHeader(false) alone and leaves reveal and tap hint as the placement already
            // had them.
            boolean isReveal = parameterObj.optBoolean("isReveal", true);
            boolean showHeader = parameterObj.optBoolean("showHeader", true);
            boolean showTapHint = parameterObj.optBoolean("showTapHint", true);

            if (!isReveal) {
                interscrollerPlacement.setReveal(false);
            }
            if (!showHeader) {
                interscrollerPlacement.setShowHeader(false);
            }
            if (!showTapHint) {
                interscrollerPlacement.setShowTapHint(false);
            }

        }

        AdRequest adRequest = null;
        // An optional serialized request passed in the extras; null and empty both leave adRequest
        // null, so a new request is built from the placement.
        String dioAdRequest = mediationExtras.getString(DIO_AD_REQUEST);
        if (dioAdRequest != null) {
            if (!dioAdRequest.isEmpty()) {
                try {
                    adRequest = new AdRequestBuilder(new AdRequest(placementId, dioAdRequest))
                            .setMediationPlatform(MediationPlatform.GAM)
                            .build();
                    placement.addAdRequest(adRequest);
                } catch (Exception e) {
                    // falls back to a new request built from the placement below
                }
            }
        }

        // Effectively-final copy so the listener and the adapters can capture it; both paths tag
        // the request with the GAM mediation platform.
        AdRequest finalAdRequest = adRequest == null ? placement.newAdRequestBuilder()
                .setMediationPlatform(MediationPlatform.GAM)
                .build() : adRequest;

        finalAdRequest.setAdRequestListener(new AdRequestListener() {
            @Override
            public void onAdReceived() {
                // Chooses the adapter by placement type and by which callback is present, so a
                // banner load against an interstitial placement falls through to the failure
                // branch.
                if (placement instanceof InterstitialPlacement && interstitialCallback != null) {
                    interstitialCallback.onSuccess(new InterstitialAdAdapter((InterstitialPlacement) placement, finalAdRequest, context));
                } else if (placement instanceof InterscrollerPlacement && bannerCallback != null) {
                    int orientation;
                    try {
                        // Orientation arrives as a string in the extras. A missing value (parseInt
                        // on null) or non-numeric text throws and falls back to
                        // ORIENTATION_UNDEFINED, while "2" yields 2.
                        orientation = Integer.parseInt(mediationExtras.getString(MediationExtrasReceiver.KEY_ORIENTATION));
                    } catch (Exception e) {
                        orientation = Configuration.ORIENTATION_UNDEFINED;
                    }
                    bannerCallback.onSuccess(new BannerAdAdapter((InterscrollerPlacement) placement, finalAdRequest, context, orientation));
                } else if (placement instanceof BannerPlacement && bannerCallback != null) {
                    bannerCallback.onSuccess(new BannerAdAdapter((BannerPlacement) placement, finalAdRequest, context));
                } else {
                    // The placement's ad type does not match the load's callback.
                    sendFailure(bannerCallback, interstitialCallback,
                            1, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + placementId);
                }
            }

            @Override
            public void onAdReceiveFailed(AdRequestError adRequestError) {
                // Forwards the SDK's own error code and description unchanged.
                sendFailure(bannerCallback, interstitialCallback,
                        adRequestError.getCode(), adRequestError.getDescription());
            }

            @Override
            public void onInternallError(String body) {
                // Internal errors use the SDK's internal-error code, with the body appended to its
                // message.
                sendFailure(bannerCallback, interstitialCallback,
                        AdRequestError.CODE_SDK_INTERNAL_ERROR, AdRequestError.MSG_SDK_INTERNAL_ERROR + body);
            }
        });
        // Started only after the listener is attached, so the listener is in place before any
        // result is reported.
        finalAdRequest.requestAd();
    }

    /**
     * Reports success at once if the Controller is already initialized, without reading the
     * configuration. Otherwise it expects a non-empty list and uses only the first entry's server
     * parameter, whose JSON must hold an appID.
     */
    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> list) {
        if (Controller.getInstance().isInitialized()) {
            initializationCompleteCallback.onInitializationSucceeded();
            return;
        }
        Bundle serverParameters = list.get(0).getServerParameters();
        String parameter = serverParameters.getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);

        String appId = null;
        // readParameter returns null for invalid JSON and readAppId accepts that null. Bad JSON, a
        // missing appID key and an empty string therefore all fail here.
        if (parameter == null || parameter.isEmpty() ||
                ((appId = readAppId(readParameter(parameter))) == null)) {
            initializationCompleteCallback.onInitializationFailed(TAG + MISSED_CUSTOM_PARAMETER);
            Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
            return;
        }

        Controller.getInstance().init(context, appId, new InitListener() {
            @Override
            public void onSDKInitialized() {
                initializationCompleteCallback.onInitializationSucceeded();
            }

            @Override
            public void onError(AdRequestError error) {
                // Formats the failure as the code, a period and the description, e.g. code 3 with
                // "timeout" becomes "3. timeout".
                initializationCompleteCallback.onInitializationFailed(error.getCode() + ". " + error.getDescription());
            }
        });
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Expects a version string with at least three dot-separated integers, e.g. "4.2.1" splits
        // into 4, 2 and 1. The dot is escaped because split takes a regex.
        String ver = Controller.getInstance().getVer();
        String[] split = ver.split("\\.");

        int major = Integer.parseInt(split[0]);
        int minor = Integer.parseInt(split[1]);
        int patch = Integer.parseInt(split[2]);

        return new VersionInfo(major, minor, patch);
    }

    @Override
    public VersionInfo getVersionInfo() {
        // Reports the same Controller version as getSDKVersionInfo, parsed the same way.
        String ver = Controller.getInstance().getVer();
        String[] split = ver.split("\\.");

        int major = Integer.parseInt(split[0]);
        int minor = Integer.parseInt(split[1]);
        int patch = Integer.parseInt(split[2]);

        return new VersionInfo(major, minor, patch);
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

        // Passes null as the interstitial callback, so only the banner callback is notified of any
        // outcome.
        loadAd(mediationBannerAdConfiguration.getContext(),
                mediationBannerAdConfiguration.getServerParameters(),
                mediationBannerAdConfiguration.getMediationExtras(),
                mediationAdLoadCallback,
                null);
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        // Passes null as the banner callback, so a banner or interscroller placement ends in the
        // type-mismatch failure.
        loadAd(mediationInterstitialAdConfiguration.getContext(),
                mediationInterstitialAdConfiguration.getServerParameters(),
                mediationInterstitialAdConfiguration.getMediationExtras(),
                null,
                mediationAdLoadCallback);
    }

    /**
     * Returns null instead of throwing when the text is not a valid JSON object.
     */
    private static JSONObject readParameter(String parameter) {
        JSONObject parameterObj = null;
        try {
            parameterObj = new JSONObject(parameter);
        } catch (JSONException ignore) {
        }
        return parameterObj;
    }

    private static String readPlacementId(JSONObject parameterObj) {
        try {
            return parameterObj.getString("placementID");
        } catch (JSONException ignore) {
            return null;
        }
    }

    /**
     * Accepts null because initialize passes readParameter's result straight in.
     */
    private static String readAppId(JSONObject parameterObj) {
        if (parameterObj == null) {
            return null;
        }
        try {
            return parameterObj.getString("appID");
        } catch (JSONException ignore) {
            return null;
        }
    }

    /**
     * Builds a separate AdError for each non-null callback, all with DOMAIN; if both callbacks are
     * null, nothing happens.
     */
    public static void sendFailure(MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> bannerCallback,
                                    MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> interstitialCallback,
                                    int code, String description) {
        if (bannerCallback != null) {
            bannerCallback.onFailure(new AdError(code, description, DOMAIN));
        }
        if (interstitialCallback != null) {
            interstitialCallback.onFailure(new AdError(code, description, DOMAIN));
        }
    }
}
