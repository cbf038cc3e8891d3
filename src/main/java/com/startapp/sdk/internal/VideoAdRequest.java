/*
 * Ad request that adds video settings to a StandardAdRequest. fillRequest picks the video request
 * type from the ad type, or from device video eligibility when no type is set, and picks rewarded
 * or interstitial mode. writeParams then sends both values as the video and videoMode parameters.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.ads.video.VideoUtil$VideoEligibility;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.model.GetAdRequest$VideoRequestMode;
import com.startapp.sdk.adsbase.model.GetAdRequest$VideoRequestType;
import com.startapp.sdk.adsbase.model.StandardAdRequest;
import com.startapp.sdk.common.SDKException;
import com.startapp.sdk.common.utils.Pair;

public final class VideoAdRequest extends StandardAdRequest {
    /**
     * Stays INTERSTITIAL unless fillRequest sees REWARDED_VIDEO.
     */
    public GetAdRequest$VideoRequestMode videoRequestMode = GetAdRequest$VideoRequestMode.INTERSTITIAL;
    public GetAdRequest$VideoRequestType videoRequestType;

    @Override
    public final void fillRequest(Context context, AdPreferences adPreferences, AdPreferences.Placement placement, Pair pair) {
        super.fillRequest(context, adPreferences, placement, pair);
        Ad.AdType adType = this.adType;
        // Ad types other than the four named below leave videoRequestType unchanged.
        if (adType != null) {
            if (adType == Ad.AdType.NON_VIDEO) {
                this.videoRequestType = GetAdRequest$VideoRequestType.DISABLED;
            } else if (adType == Ad.AdType.VIDEO_NO_VAST) {
                this.videoRequestType = GetAdRequest$VideoRequestType.FORCED_NONVAST;
            } else if (adType == Ad.AdType.VIDEO || adType == Ad.AdType.REWARDED_VIDEO) {
                this.videoRequestType = GetAdRequest$VideoRequestType.FORCED;
            }
        } else if (VideoCacheUtil.getVideoEligibility(context) == VideoUtil$VideoEligibility.ELIGIBLE) {
            this.videoRequestType = GetAdRequest$VideoRequestType.ENABLED;
        } else {
            this.videoRequestType = GetAdRequest$VideoRequestType.DISABLED;
        }
        // Mode follows the ad type; other types keep the current mode. Example: REWARDED_VIDEO
        // gives type FORCED and mode REWARDED.
        if (this.adType == Ad.AdType.REWARDED_VIDEO) {
            this.videoRequestMode = GetAdRequest$VideoRequestMode.REWARDED;
        }
        if (this.adType == Ad.AdType.VIDEO) {
            this.videoRequestMode = GetAdRequest$VideoRequestMode.INTERSTITIAL;
        }
    }

    @Override
    public final void writeParams(RequestParams params) throws SDKException {
        // The base parameters are written first, then the two video parameters are appended.
        super.writeParams(params);
        params.addParam("video", this.videoRequestType, false, true);
        params.addParam("videoMode", this.videoRequestMode, false, true);
    }
}
