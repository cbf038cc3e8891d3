/*
 * Creates rewarded video ad units, built on interstitial video, only when an app context exists,
 * the device reports web view support and the subtype is video.
 */
package com.calsavex.ads.ads;

import android.content.Context;

import com.calsavex.ads.Controller;

import org.json.JSONObject;

public class RewardedVideo
        extends Interstitial.InterstitialVideo {
    public RewardedVideo(JSONObject jsonObject) {
        super(jsonObject);
        this.adUnitType = AdUnitType.REWARDEDVIDEO;
    }

    public static AdUnit factory(JSONObject jsonObject) {
        Context context = Controller.getInstance().getContext();
        // If any check fails, including when the controller has no context yet, the factory
        // returns null instead of a unit.
        if (context != null &&
                context.getPackageManager().hasSystemFeature("android.software.webview")
                && jsonObject.optString("subtype").equals("video")) {
            return new RewardedVideo(jsonObject);
        }

        return null;
    }
}
