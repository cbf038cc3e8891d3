/*
 * Drives one ad request from its bid body to a loaded AdUnit and reports each outcome to a single
 * AdRequestListener. requestAd serializes the BidRequest through AdRequestBuilder, sends it with
 * the Controller's service client and hands the response to ORTBParser. Parsed data goes to
 * createAndLoadAd, which builds the unit and calls internalLoadAd to preload it on the main
 * thread. Network, parsing and build failures go to onNoAds, preload failures to onFailedToLoad,
 * and success to onAdReceived. The demo constructor skips the network and starts directly at
 * createAndLoadAd.
 */
package com.calsavex.ads.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.demo.DemoOptions;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.OnParseCompletionListener;
import com.calsavex.ads.listeners.ServiceResponseListener;
import com.calsavex.ads.tools.ORTBParser;

import java.util.Random;

import org.json.JSONObject;

public class AdRequest {
    public static final String TAG = "AdRequest";
    public static final String DEMO_REQUEST = "DemoRequest";
    
    private String placementId;
    /**
     * Payload that AdRequestBuilder edits in place and serializes; the demo constructor never
     * assigns it, so it stays null there.
     */
    private BidRequest adRequestData;
    /**
     * Either generated or copied from a supplied bid request's requestId, and passed into any
     * BidRequest this class creates.
     */
    protected String id;
    protected AdRequestListener adRequestListener;
    /**
     * Set on the first requestAd call and not cleared anywhere in this class, which makes each
     * instance single-use.
     */
    boolean requested = false;

    protected AdUnit ad;

    public AdRequest() {
        this(null);
    }

    private void generateId() {
        final Random rand = new Random();
        // Widens a random long to double, writes that double's raw bit pattern in hex and then
        // appends this object's hash code in decimal.
        this.id = Long.toHexString(Double.doubleToLongBits(rand.nextLong()))
                + this.hashCode();
    }

    /**
     * Adds the placement's unit type and the placement id to the parsed object itself before
     * AdUnit.factory reads it. Any exception from the placement lookup, the puts or the factory is
     * reported as ErrorParsing through onNoAds and ends the flow. A null unit is reported the same
     * way, so only a built unit reaches internalLoadAd.
     */
    protected void createAndLoadAd(JSONObject data) {

        try {
            data.put("adUnitType", Controller.getInstance().getPlacement(getPlacementId()).getType().getValue());
            data.put("placementId", getPlacementId());

            ad = AdUnit.factory(data);

        } catch (Exception e) {
            if (this.adRequestListener != null) {
                DIOError error = new DIOError(DioErrorCode.ErrorParsing, e);
                this.adRequestListener.onNoAds(error);
            }
            Controller.getInstance().logMessage(" Error parse data. ", Log.DEBUG, TAG);
            return;
        }

        if (ad == null) {
            if (this.adRequestListener != null) {
                DIOError error = new DIOError(DioErrorCode.ErrorParsing, new Error("No ad"));
                this.adRequestListener.onNoAds(error);
            }
            Controller.getInstance().logMessage(" Failed to create ad. ", Log.DEBUG, TAG);
            return;
        }
        internalLoadAd();
    }

    public AdUnit getAd() {
        return ad;
    }

    public BidRequest getAdRequestData() {
        return adRequestData;
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    protected void internalLoadAd() {
        if (ad == null) {
            if (adRequestListener != null) {
                DIOError error = new DIOError(
                        DioErrorCode.ErrorNoAds, new Error("No ads"));
                adRequestListener.onFailedToLoad(error);
            }
            return;
        }

        // Registered before the preload is posted, so the listener is in place for whatever
        // preload reports. Each callback reads adRequestListener when it fires, so a listener set
        // after this call still receives the outcome.
        ad.addPreloadListener(new AdUnit.OnPreloadListener() {
            @Override
            public void onError() {
                Controller.getInstance().logMessage("No ads. ", Log.DEBUG, TAG);
                if (adRequestListener != null) {
                    DIOError error = new DIOError(
                            DioErrorCode.ErrorNoAds, new Error("No ads"));
                    adRequestListener.onFailedToLoad(error);
                }
            }

            @Override
            public void onLoaded() {
                Controller.getInstance().logMessage("Ad loaded. ", Log.DEBUG, TAG);
                if (adRequestListener != null) {
                    adRequestListener.onAdReceived(ad);
                }
            }

            @Override
            public void onNoFill() {
                Controller.getInstance().logMessage("No fill. ", Log.DEBUG, TAG);
                if (adRequestListener != null) {
                    DIOError error = new DIOError(
                            DioErrorCode.ErrorNoFill, new Error("No fill"));
                    adRequestListener.onFailedToLoad(error);
                }
            }
        });

        // Posting to the main looper runs preload later on the UI thread, even when called from
        // that thread. An exception it throws becomes ErrorMisc through onFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Controller.getInstance().logMessage("Loading ad.... ", Log.DEBUG, TAG);
                ad.preload();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (adRequestListener != null) {
                    adRequestListener.onFailedToLoad(new DIOError(DioErrorCode.ErrorMisc, e));
                }
                Controller.getInstance().logMessage("Error loading ad", Log.DEBUG, TAG);
            }
        });
    }

    public void requestAd() {

        // A repeated call does not resend; it reports ErrorLoadingProviderMoreThanOnce instead.
        // The flag is set before the network call, so a request that later fails still counts as
        // used.
        if (requested) {
            if (adRequestListener != null) {
                adRequestListener.onNoAds(new DIOError(DioErrorCode.ErrorLoadingProviderMoreThanOnce,
                        new Error("Ad request has been used, create another ad request")));
            }
            return;
        }

        requested = true;

        ad = null;

        Controller controller = Controller.getInstance();

        // The body is serialized at this moment, so builder setters only count if they run before
        // requestAd.
        final JSONObject body = new AdRequestBuilder(this).body();

        controller.getServiceClient().requestAd(body, new ServiceResponseListener() {
            @Override
            public void onError(DIOError error) {
                if (adRequestListener != null) {
                    adRequestListener.onNoAds(error);
                    Controller.getInstance().logMessage(" No ads. ", Log.DEBUG, TAG);
                }
            }

            @Override
            public void onSuccessResponse(JSONObject response) {

                // The response is turned back into a string for the parser; the success path
                // continues into createAndLoadAd with the parsed object.
                ORTBParser.parse(response.toString(), new OnParseCompletionListener() {
                    @Override
                    public void onParseFailed(DIOError error) {
                        if (adRequestListener != null) {
                            adRequestListener.onNoAds(error);
                        }
                        Controller.getInstance().logMessage(" Error parse data. ", Log.DEBUG, TAG);
                    }

                    @Override
                    public void onParseSuccess(JSONObject data) {
                        createAndLoadAd(data);
                    }
                });
            }
        });
    }

    public void setAdRequestListener(AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    /**
     * Keeps the first impression's tagId equal to placementId so the serialized body matches. This
     * needs adRequestData to hold at least one impression.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        adRequestData.imps.get(0).tagId = placementId;
    }

    public AdRequest(String placementId) {
        this.placementId = placementId;

        generateId();

        adRequestData = new BidRequest(id, placementId);
    }

    /**
     * Reuses the parsed bid request when BidRequest.fromJson returns one, taking its requestId as
     * this id and overriding its first impression's tag. Otherwise it falls back to the same setup
     * as the single-argument constructor.
     */
    public AdRequest(String placementId, String json) {
        BidRequest adRequestData = BidRequest.fromJson(json);

        if (adRequestData != null) {
            this.adRequestData = adRequestData;
            this.id = adRequestData.requestId;
            setPlacementId(placementId);
        }
        else {
            this.placementId = placementId;

            generateId();

            this.adRequestData = new BidRequest(id, placementId);
        }
    }

    /**
     * Builds the ad during construction from the demo response. No listener can be set yet, so
     * failures inside createAndLoadAd here are only logged, while the preload callbacks still read
     * the listener when they fire.
     */
    public AdRequest(String placementId, DemoOptions demoOptions) {
        this.placementId = placementId;

        id = DEMO_REQUEST;

        createAndLoadAd(demoOptions.getDemoAdResponse());
    }
}
