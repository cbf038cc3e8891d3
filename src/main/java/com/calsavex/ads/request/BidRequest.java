/*
 * Builds and serializes an OpenRTB-style bid request as a JSON object. A request is either created
 * from an id and a placement, which fills every part with defaults (USD, auction type 1, a tmax of
 * 400, one impression), or rebuilt by fromJson. fromJson starts from those same defaults and
 * overwrites only the parts the input supplies. toJson writes the fields back out. The nested
 * DioExt and MediationExt classes produce the "ext.dio" object that carries the mediation platform
 * and user session.
 */
package com.calsavex.ads.request;

import com.calsavex.ads.Controller;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BidRequest {
    final String requestId;
    AppData appData;
    final DeviceData deviceData;
    /**
     * Only one currency is ever stored: the constructor sets USD and fromJson keeps just the first
     * entry of "cur".
     */
    ArrayList currencies;
    final int auctionType;
    ArrayList<ImpData> imps;
    RegsData regsData;
    UserData userData;
    /**
     * These stay null unless fromJson finds a non-empty array, and toJson omits each list that is
     * null or empty.
     */
    ArrayList blockedCategories, blockedAdvertisers, blockedApps;
    DioExt extData;
    int tmax;
    SourceData sourceData;

    /**
     * The placement id goes straight into the single impression. fromJson passes null here and
     * replaces that impression only when the input has a non-empty "imp" array.
     */
    public BidRequest(String requestId, String placementId) {
        appData = new AppData();
        deviceData = new DeviceData();
        currencies = new ArrayList(Collections.singletonList("USD"));
        this.auctionType = 1;
        this.imps = new ArrayList(1);
        this.regsData = new RegsData();
        this.userData = new UserData();
        this.extData = new DioExt();
        this.tmax = 400;
        this.sourceData = new SourceData();
        this.requestId = requestId;
        imps.add(new ImpData(placementId));
    }

    public static BidRequest fromJson(final String json) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (final JSONException e) {
            // Malformed JSON and a missing or empty "id" both make fromJson return null rather
            // than throw.
            return null;
        }

        final String requestId = jsonObject.optString("id");

        if (requestId.isEmpty()) {
            return null;
        }

        BidRequest bidRequest = new BidRequest(requestId, null);
        // The app part is replaced only when AppData.fromJson returns an object; otherwise the
        // constructor's default AppData stays.
        AppData appData = AppData.fromJson(jsonObject.optJSONObject("app"));
        if (appData != null) {
            bidRequest.appData = appData;
        }
        JSONArray cur = jsonObject.optJSONArray("cur");
        if (cur != null && cur.length() != 0) {
            // For example "cur": ["EUR","USD"] yields just [EUR].
            bidRequest.currencies = new ArrayList(Collections.singletonList(cur.optString(0, "USD")));
        }

        JSONArray bcat = jsonObject.optJSONArray("bcat");
        if (bcat != null && bcat.length() != 0) {
            // Empty strings are skipped, so ["IAB1", "", "IAB2"] becomes [IAB1, IAB2]. The same
            // filtering applies to badv and bapp below.
            bidRequest.blockedCategories = new ArrayList();
            for (int i = 0; i < bcat.length(); i++) {
                String category = bcat.optString(i);
                if (!category.isEmpty()) {
                    bidRequest.blockedCategories.add(category);
                }
            }
        }

        JSONArray badv = jsonObject.optJSONArray("badv");
        if (badv != null && badv.length() != 0) {
            bidRequest.blockedAdvertisers = new ArrayList();
            for (int i = 0; i < badv.length(); i++) {
                String advertiser = badv.optString(i);
                if (!advertiser.isEmpty()) {
                    bidRequest.blockedAdvertisers.add(advertiser);
                }
            }
        }

        JSONArray bapp = jsonObject.optJSONArray("bapp");
        if (bapp != null && bapp.length() != 0) {
            bidRequest.blockedApps = new ArrayList();
            for (int i = 0; i < bapp.length(); i++) {
                String app = bapp.optString(i);
                if (!app.isEmpty()) {
                    bidRequest.blockedApps.add(app);
                }
            }
        }

        JSONArray imp = jsonObject.optJSONArray("imp");
        if (imp != null && imp.length() != 0) {
            // Only the first impression is kept, which gives the one-element list that toJson
            // reads with get(0).
            bidRequest.imps = new ArrayList(Collections.singletonList(ImpData.fromJson(imp.optJSONObject(0))));
        }

        bidRequest.regsData = RegsData.fromJson(jsonObject.optJSONObject("regs"));
        bidRequest.userData = UserData.fromJson(jsonObject.optJSONObject("user"));

        // optInt yields 0 when "tmax" is absent or not numeric, and a 0 keeps the default of 400.
        int tmax = jsonObject.optInt("tmax");
        if (tmax != 0) {
            bidRequest.tmax = tmax;
        }

        return bidRequest;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("id", requestId);
            obj.put("app", appData.body());
            // Device, ext and source always hold the defaults built by the constructor, since
            // fromJson never reads them.
            obj.put("device", deviceData.body());
            obj.put("cur", new JSONArray(currencies));

            if (blockedCategories != null && !blockedCategories.isEmpty()) {
                obj.put("bcat", new JSONArray(blockedCategories));
            }
            if (blockedAdvertisers != null && !blockedAdvertisers.isEmpty()) {
                obj.put("badv", new JSONArray(blockedAdvertisers));
            }
            if (blockedApps != null && !blockedApps.isEmpty()) {
                obj.put("bapp", new JSONArray(blockedApps));
            }

            JSONArray jsonImps = new JSONArray();
            jsonImps.put(imps.get(0).body());
            obj.put("imp", jsonImps);
            obj.put("regs", regsData.body());
            obj.put("user", userData.body());
            obj.put("ext", extData.toJson());
            obj.put("at", auctionType);
            obj.put("tmax", tmax);
            obj.put("source", sourceData.body());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    static class DioExt {
        /**
         * Serialized under the key "dio", so a request carries ext.dio.mediationPlatform and
         * ext.dio.userSession.
         */
        final MediationExt mediationExt;

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("dio", mediationExt.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        public DioExt() {
            this.mediationExt = new MediationExt();
        }
    }

    static class MediationExt {
        MediationPlatform platform;
        String userSession;

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mediationPlatform", platform.getValue());
                obj.put("userSession", userSession);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * The user session is read from the Controller singleton once, when the request is built.
         * Later session changes do not reach this object.
         */
        public MediationExt() {
            this.platform = MediationPlatform.NONE;
            this.userSession = Controller.getInstance().getUserSession();
        }
    }
}
