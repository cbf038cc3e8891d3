/*
 * Builds the impression section of an ad request for one placement. The constructor asks
 * Controller for the placement's type twice: once to set the instl flag and once to decide whether
 * to add a video object. A banner object is always present. fromJson builds an instance from a
 * JSON tag id and bid floor, and body serializes the fixed values together with the banner and the
 * optional video object.
 */
package com.calsavex.ads.request;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.AdUnitType;
import com.calsavex.ads.exceptions.DioSdkException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpData {
    /**
     * The default floor is 0.01, priced in the currency declared below, and fromJson may replace
     * it.
     */
    double bidFloor = 0.01;
    final String bidFloorCurrency = "USD";
    final String impId = "1";
    String tagId;
    final int instl;
    final String displayManager = "display.io SDK";
    final String displayManagerVersion;
    final BannerData banner;
    VideoData video;
    final int secureFlag = 1;
    final int clickBrowserFlag = 0;

    public ImpData(String placementId){
        this.tagId = placementId;
        this.displayManagerVersion = Controller.getInstance().getVer();
        this.instl = this.computeInstl(placementId);
        this.banner = new BannerData();
        // A video object is added for any type other than MEDIUMRECTANGLE and BANNER, and also
        // when the placement lookup fails.
        if(isVideoPlacement(placementId))
            video = new VideoData();
    }

    /**
     * 1 for interstitial and rewarded video placements, 0 otherwise or when the placement is unknown
     */
    private int computeInstl(String tagId){
        AdUnitType type;
        try {
            type = Controller
                    .getInstance()
                    .getPlacement(tagId)
                    .getType();
        } catch (DioSdkException e) {
            return 0;
        }
        return type == AdUnitType.INTERSTITIAL || type == AdUnitType.REWARDEDVIDEO ? 1 : 0;
    }

    /**
     * Unlike computeInstl, a failed lookup counts as video here; INTERSTITIAL gives true and
     * BANNER gives false.
     */
    private boolean isVideoPlacement(String tagId){
        AdUnitType type;
        try {
            type = Controller.getInstance().getPlacement(tagId).getType();
        } catch (DioSdkException e) {
            return true;
        }

        return type != AdUnitType.MEDIUMRECTANGLE && type != AdUnitType.BANNER;

    }

    public static ImpData fromJson(JSONObject json){
        // The json tagid is read first, so instl and video are decided from it. A missing or
        // empty tagid gives a null id.
        String tagId = json != null ? json.optString("tagid") : "";
        ImpData impData = new ImpData(tagId.isEmpty() ? null : tagId);
        if (json != null) {
            // optDouble falls back to 0.01 when bidfloor is missing or not a number. A null json
            // keeps the constructor default, which is also 0.01.
            impData.bidFloor = json.optDouble("bidfloor", 0.01);
        }

        return impData;
    }

    /**
     * The api list is [5, 6], extended to [5, 6, 7] when Controller reports open measurement as
     * enabled.
     */
    private static class BannerData {
        final List apiFrameworks;

        public JSONObject toJson(){
            JSONObject result = new JSONObject();

            try {
                result.put("api", new JSONArray(this.apiFrameworks));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        private BannerData(){
            boolean omEnabled = Controller.getInstance().getOpenMeasurementEnabled();
            this.apiFrameworks = omEnabled ? Arrays.asList(5, 6, 7) : Arrays.asList(5, 6);
        }
    }

    /**
     * Declares one companion type, 1, and the video/mp4 MIME type.
     */
    private static class VideoData {
        final List companionTypes = Collections.singletonList(1);
        final List mimes = Collections.singletonList("video/mp4");
        final List apiFrameworks;

        public JSONObject toJson(){
            JSONObject result = new JSONObject();

            try {
                result.put("api", new JSONArray(this.apiFrameworks));
                result.put("companiontype", new JSONArray(this.companionTypes));
                result.put("mimes", new JSONArray(this.mimes));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        private VideoData() {
            boolean omEnabled = Controller.getInstance().getOpenMeasurementEnabled();
            // Without open measurement the list is null, and new JSONArray(null) yields an empty
            // array, so api is sent as [].
            this.apiFrameworks = omEnabled ? Collections.singletonList(7) : null;
        }
    }

    /**
     * The video key appears only when the constructor created a VideoData, while the banner key is
     * always written.
     */
    public JSONObject body() {
        JSONObject impression = new JSONObject();
        try {
            impression.put("bidfloor", this.bidFloor);
            impression.put("bidfloorcur", this.bidFloorCurrency);
            impression.put("id", this.impId);
            impression.put("displaymanager", this.displayManager);
            impression.put("displaymanagerver", this.displayManagerVersion);
            impression.put("tagid", this.tagId);
            impression.put("instl", this.instl);
            impression.put("secure", this.secureFlag);
            impression.put("clickbrowser", this.clickBrowserFlag);
            impression.put("banner", this.banner.toJson());
            if (video != null)
                impression.put("video", this.video.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return impression;
    }
}
