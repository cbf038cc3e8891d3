/*
 * Supplies a canned JSON ad response and an ad unit type for a demo, then receives the prepared
 * ad.
 */
package com.calsavex.ads.demo;

import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.AdUnitType;

import org.json.JSONObject;

public interface DemoOptions {
    public void onDemoPrepared(Ad readyAd);
    public JSONObject getDemoAdResponse();
    public AdUnitType getAdUnitType();
}
