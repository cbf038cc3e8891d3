/*
 * Builds the regulations section of an ad request. The constructor reads the stored GDPR flag and
 * US privacy string from the app's default SharedPreferences. fromJson can add a coppa value from
 * JSON. body writes coppa beside an ext object that holds the consent values.
 */
package com.calsavex.ads.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsavex.ads.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class RegsData {
    /**
     * Stays null, and body omits it, unless fromJson reads an int coppa value.
     */
    Integer coppa;
    final ConsentData consent;

    public RegsData(){
        this.consent = new ConsentData();
    }

    private static class ConsentData {
        final String usPrivacy;
        final Integer gdpr;

        public ConsentData() {
            this.usPrivacy = readUsPrivacy();
            this.gdpr = readGdpr();
        }

        private Integer readGdpr(){
            /*
            A gdpr flag set to 1 means the user is subject to the GDPR. A gdpr flag
            set to 0 means the user is not subject to the GDPR. If the flag is not set, null is returned.
            */
            Integer result = null;
            try{
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(Controller
                                .getInstance()
                                .getContext());

                // -1 stands for an absent key. A value stored as another type makes getInt throw,
                // and the catch turns that into null as well.
                int value = sharedPref.getInt("IABTCF_gdprApplies", -1);

                if(value == -1)
                     return null;

                result = value;
            } catch (Exception e) {
                return null;
            }

            return result;
        }

        private String readUsPrivacy(){
            try {
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(Controller
                                .getInstance()
                                .getContext());

                // The string is trimmed, and a missing or blank value gives null.
                String value = sharedPref.getString("IABUSPrivacy_String", "").trim();

                if(value.isEmpty())
                    return null;

                return value;
            } catch (Exception e) {
                return null;
            }
        }

        public JSONObject toJson(){
            JSONObject result = new JSONObject();

            try {
                // put drops null gdpr or us_privacy values, so ext can be an empty object.
                result.put("gdpr", this.gdpr);
                result.put("us_privacy", this.usPrivacy);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public static RegsData fromJson(JSONObject json) {
        RegsData result = new RegsData();
        if (json != null) {
            try {
                // getInt throws for a missing or non-integer coppa, which leaves the field null.
                result.coppa = json.getInt("coppa");
            } catch (JSONException e) {}
        }
        return result;
    }

    public JSONObject body(){
        JSONObject result = new JSONObject();

        try {
            result.put("ext", this.consent.toJson());
            result.put("coppa", this.coppa);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
