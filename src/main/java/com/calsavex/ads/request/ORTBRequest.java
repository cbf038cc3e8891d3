package com.calsavex.ads.request;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.OnParseCompletionListener;
import com.calsavex.ads.tools.ORTBParser;

import org.json.JSONObject;

/**
 * The ad comes from response data parsed in init, not from a fetch made by this request.
 */
public class ORTBRequest extends AdRequest {
    private JSONObject parsedData = null;

    public interface OnORTBRequestInitListener {
        void onOnORTBRequestInitialized(DIOError err);
    }


    /**
     * @param placementId placement id to get ad for
     */
    public ORTBRequest(String placementId) {
        super(placementId);
    }

    /**
     * Async parse and validate ORTB response, or return `DIOError` with fail reason
     *
     * @param adData ad response data to parse
     * @param listener called when parsing completed
     */
    public void init(String adData, OnORTBRequestInitListener listener){
        // Parsing is asynchronous, so requestAd before success sees no data and reports no ads. A
        // failed parse also clears data from an earlier successful init.
        ORTBParser.parse(adData, new OnParseCompletionListener() {
            @Override
            public void onParseFailed(DIOError error) {
                parsedData = null;
                listener.onOnORTBRequestInitialized(error);
            }

            @Override
            public void onParseSuccess(JSONObject data) {
                parsedData = data;
                // a request id in the response replaces the current id
                String requestId = data.optString("requestId");
                if (!requestId.isEmpty())
                    id = requestId;
                listener.onOnORTBRequestInitialized(null);
            }
        });
    }

    /**
     * Creates the ad from the `parsedData` property. Calls the request listener's
     * `onNoAds` callback when the request was used already or holds no data.
     */
    @Override
    public void requestAd(){
        if (requested) {
            adRequestListener.onNoAds(
                    new DIOError(
                            DioErrorCode.ErrorLoadingProviderMoreThanOnce,
                            new Error("Ad request has been used, create another ad request")
                    )
            );
            return;
        }
        if (parsedData == null) {
            adRequestListener.onNoAds(
                    new DIOError(
                            DioErrorCode.ErrorParsing,
                            new Error("Ad data is missed")
                    )
            );
            return;
        }

        // requested is set only after both checks pass, so a call rejected for missing data can be
        // retried after init.
        requested = true;
        createAndLoadAd(parsedData);
    }
}
