/*
 * Turns an OpenRTB bid response string into ad data for a parse listener. MacrosHelper first
 * substitutes macros into the raw text. The result is then parsed, and the first bid of the first
 * seat is pulled out. Its "adm" markup decides the path: VAST markup goes to VastParser with the
 * same MacrosHelper, and anything else becomes an HTML ad. An HTML ad's fields come from
 * getBaseAdData plus the request id and the markup. Failures in this class reach the listener as a
 * DIOError with code ErrorParsing instead of an exception.
 */
package com.calsavex.ads.tools;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.OnParseCompletionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ORTBParser {

    static public void parse(final String adData, final OnParseCompletionListener listener) {
        MacrosHelper macrosHelper = new MacrosHelper(adData);

        String data = macrosHelper.injectMacros(adData);

        JSONObject jsonData;

        try {
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            listener.onParseFailed(new DIOError(DioErrorCode.ErrorParsing, new Error(StaticFields.WRONG_RESPONSE_DATA, e)));
            return;
        }

        JSONObject bid;

        try {
            // A missing or empty seatbid or bid array surfaces here as a JSONException.
            bid = getBid(jsonData);
        } catch (JSONException e) {
            listener.onParseFailed(new DIOError(DioErrorCode.ErrorParsing, new Error(StaticFields.FAILED_TO_GET_BID, e)));
            return;

        }

        String adm;

        try {
            adm = bid.getString(StaticFields.ADM);
        } catch (JSONException e) {
            listener.onParseFailed(new DIOError(DioErrorCode.ErrorParsing, new Error(StaticFields.FAILED_TO_GET_ADM, e)));
            return;
        }

        // An empty adm has no underlying exception, so the Error carries only the message.
        if (adm.isEmpty()) {
            listener.onParseFailed(new DIOError(DioErrorCode.ErrorParsing, new Error(StaticFields.FAILED_TO_GET_ADM)));
            return;
        } else if (VastParser.isVast(adm)) {
            VastParser vastParser = new VastParser(macrosHelper);
            vastParser.parseVideo(jsonData, listener);
        } else {
            parseBid(jsonData, listener);
        }
    }

    private static void parseBid(JSONObject jsonData, OnParseCompletionListener listener) {
        JSONObject adData;

        try {
            // getBid is called twice on the same JSON. Both calls return the first bid, which
            // parse has already checked exists.
            adData = getBaseAdData(getBid(jsonData));
            adData.put(StaticFields.REQUEST_ID, jsonData.getString(StaticFields.ID));
            adData.put(StaticFields.MARKUP, getBid(jsonData).getString(StaticFields.ADM));
            adData.put(StaticFields.SUBTYPE, StaticFields.HTML);

            listener.onParseSuccess(adData);
        } catch (Exception e) {
            listener.onParseFailed(new DIOError(DioErrorCode.ErrorParsing, e));
        }
    }

    public static JSONObject getBid(final JSONObject ortbJson) throws JSONException {
        // Only index 0 is read at both levels, so later seats and bids are ignored.
        return ortbJson.getJSONArray(StaticFields.SEATBID).getJSONObject(0).getJSONArray(StaticFields.BID).getJSONObject(0);
    }

    public static JSONObject getBaseAdData(final JSONObject bid) throws JSONException {
        JSONObject adData = new JSONObject();
        // Defaults apply when a key is absent: a bid without "price" gets an ecpm of 0.01, and
        // missing w or h give a width or height of 0.
        adData.put(StaticFields.ECPM, bid.optDouble(StaticFields.PRICE, 0.01));
        adData.put(StaticFields.WIDTH, bid.optInt(StaticFields.W, 0));
        adData.put(StaticFields.HEIGHT, bid.optInt(StaticFields.H, 0));
        adData.put(StaticFields.CID, bid.optString(StaticFields.CID, StaticFields.EMPTY));
        adData.put(StaticFields.CRID, bid.optString(StaticFields.CRID, StaticFields.EMPTY));
        adData.put(StaticFields.ADOMAIN, bid.optJSONArray(StaticFields.ADOMAIN) == null ? new JSONArray() : bid.optJSONArray(StaticFields.ADOMAIN));

        // The ext.dio fields are copied only when both levels exist. Otherwise none of these keys
        // appear in the result, not even with defaults.
        JSONObject bidExt = bid.optJSONObject(StaticFields.EXT);
        JSONObject diExt = bidExt != null ? bidExt.optJSONObject(StaticFields.DIO) : null;

        if (diExt != null) {
            adData.put(StaticFields.AUCTION_ID, diExt.optString(StaticFields.AUCTION_ID, ""));
            // When ext.dio is present, each missing field takes the default shown, for example
            // impTrackingInView 50 and skippableIn 5.
            adData.put(StaticFields.DEFAULT_MUTE, diExt.optInt(StaticFields.DEFAULT_MUTE, 1));
            adData.put(StaticFields.DWELL_TIME, diExt.optInt(StaticFields.DWELL_TIME, 0));
            adData.put(StaticFields.CPTR, diExt.optInt(StaticFields.CPTR, 0));
            adData.put(StaticFields.IMP_TRACKING_IN_VIEW, diExt.optInt(StaticFields.IMP_TRACKING_IN_VIEW, 50));
            adData.put(StaticFields.SKIPPABLE_IN, diExt.optInt(StaticFields.SKIPPABLE_IN, 5));
            adData.put(StaticFields.REWARDED, diExt.optInt(StaticFields.REWARDED, 0));
            adData.put(StaticFields.HEADLINE, diExt.optInt(StaticFields.HEADLINE, 0));
            adData.put(StaticFields.X_BUTTON_COUNTDOWN, diExt.optInt(StaticFields.X_BUTTON_COUNTDOWN, 5));
            adData.put(StaticFields.SCALE_WEBVIEW_TO_AD, diExt.optInt(StaticFields.SCALE_WEBVIEW_TO_AD, 0));
        }

        return adData;
    }
}
