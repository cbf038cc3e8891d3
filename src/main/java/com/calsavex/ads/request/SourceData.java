/*
 * Builds the source section of an ad request, whose ext object carries a fixed partner name under
 * omidpn and the SDK version from Controller under omidpv.
 */
package com.calsavex.ads.request;

import com.calsavex.ads.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceData {
    final SdkSourceData sdkSource;

    public SourceData(){
        this.sdkSource = new SdkSourceData();
    }

    private static class SdkSourceData {
        final String partnerName;
        final String partnerVersion;

        public SdkSourceData() {
            this.partnerName = "Displayio";
            // Read once at construction, so body reports the version Controller gave when this
            // SourceData was created.
            this.partnerVersion = Controller.getInstance().getVer();
        }

        public JSONObject toJson(){
            JSONObject result = new JSONObject();

            try {
                result.put("omidpn", this.partnerName);
                result.put("omidpv", this.partnerVersion);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public JSONObject body(){
        JSONObject result = new JSONObject();

        try {
            result.put("ext", this.sdkSource.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
