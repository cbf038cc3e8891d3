/*
 * Builds the user section of an ad request. fromJson copies the optional id, buyeruid, yob, gender
 * and keywords from JSON, skipping empty or invalid values. The constructor reads the stored TC
 * string from the default SharedPreferences. body writes these values, nesting the consent string
 * under ext.
 */
package com.calsavex.ads.request;

import android.content.Context;
import android.preference.PreferenceManager;

import com.calsavex.ads.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    String userId;
    String buyerUid;
    Integer yearOfBirth;
    Gender gender;
    String keywords;
    final TcfConsentData tcfConsent;
    public UserData(){
        this.tcfConsent = new TcfConsentData();
    }

    private static class TcfConsentData {
        String tcString;

        public TcfConsentData() {
            Context context = Controller.getInstance().getContext();
            // A missing key gives an empty string, which, unlike null, is still written as
            // consent.
            tcString = PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("IABTCF_TCString", "");
        }

        public JSONObject toJson(){
            JSONObject result = new JSONObject();

            try {
                result.put("consent", this.tcString);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public static UserData fromJson(JSONObject json){
        UserData result = new UserData();

        if (json != null){
            String userId = json.optString("id");
            if (!userId.isEmpty())
                result.userId = userId;

            String buyerUid = json.optString("buyeruid");
            if (!buyerUid.isEmpty())
                result.buyerUid = buyerUid;

            try {
                // getInt throws for a missing or non-integer yob, which leaves the field null.
                result.yearOfBirth = json.getInt("yob");
            } catch (JSONException e) {
            }

            String gender = json.optString("gender");
            if (!gender.isEmpty()){
                try {
                    // valueOf needs the exact constant name, so an unknown or differently cased
                    // value leaves gender null.
                    result.gender = Gender.valueOf(gender);
                } catch (Exception e) {}
            }

            String keywords = json.optString("keywords");
            if (!keywords.isEmpty())
                result.keywords = keywords;
        }

        return result;
    }

    public JSONObject body(){
        JSONObject result = new JSONObject();

        try {
            // put drops null fields, so besides ext only the values fromJson set appear.
            result.put("id", this.userId);
            result.put("buyeruid", this.buyerUid);
            result.put("yob", this.yearOfBirth);
            result.put("gender", this.gender);
            result.put("keywords", this.keywords);
            result.put("ext", this.tcfConsent.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
