/*
 * Builds and serializes the app section of an ad request. The constructor takes the package name,
 * app id and app name from the Controller singleton and installs default PublisherData and
 * AppContentData objects, so Controller must already hold a context. fromJson starts from that
 * constructed object and overlays only the optional fields the JSON supplies. body then turns the
 * result into a JSONObject that leaves out absent values.
 */
package com.calsavex.ads.request;

import com.calsavex.ads.Controller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {
    String packageName;
    String appId;
    String appName;
    /**
     * The three category lists stay null unless fromJson finds a non-empty array for them, and
     * body leaves a list out when it is null or empty.
     */
    ArrayList<String> categories;
    ArrayList<String> sectionCategories;
    ArrayList<String> pageCategories;
    String storeUrl;
    String version;
    /**
     * Boxed so that a value missing from the input stays null, and org.json drops a key that is
     * put with a null value.
     */
    Integer privacyPolicy;
    Integer paid;
    AppContentData contentData;
    PublisherData publisher;

    public AppData(){
        Controller controller = Controller.getInstance();

        this.packageName = controller.getContext().getPackageName();
        this.appId = controller.getAppId();
        this.appName = controller.deviceDescriptor.appName;

        this.publisher = new PublisherData();
        this.contentData = new AppContentData();
    }

    public static class PublisherData {
        String domain;
        ArrayList<String> categories;

        /**
         * Null input gives null, which AppData.fromJson takes as a signal to keep the default
         * publisher.
         */
        public static PublisherData fromJson(JSONObject json){
            if (json == null)
                return null;
            PublisherData publisherData = new PublisherData();

            // optString returns an empty string for a missing key, so domain then stays null and
            // body omits it.
            String domain = json.optString("domain");
                if (!domain.isEmpty())
                    publisherData.domain = domain;


            JSONArray cats = json.optJSONArray("cat");
                // Empty strings are skipped, so ["IAB1", ""] gives ["IAB1"]. An array holding only
                // empty strings leaves an empty list, which body also omits.
                if(cats != null && cats.length() != 0) {
                    publisherData.categories = new ArrayList<>();
                    for(int i=0; i < cats.length(); i++) {
                        String cat = cats.optString(i);
                        if(!cat.isEmpty())
                            publisherData.categories.add(cat);
                    }
                }

                return publisherData;
        }

        public JSONObject body() {
            JSONObject result = new JSONObject();

            try {
                result.put("domain", this.domain);

                if(this.categories != null && !this.categories.isEmpty())
                    result.put("cat", new JSONArray(this.categories));

            } catch (JSONException e) {
                // If a put fails, the object built so far is returned.
                e.printStackTrace();
            }
            return result;

        }
    }

    public static AppData fromJson(JSONObject json){
        if (json == null)
            return null;

        // Bundle, id and name therefore always come from Controller, never from the JSON.
        AppData appData = new AppData();
        JSONArray cats = json.optJSONArray("cat");
        if (cats != null && cats.length() != 0){
            appData.categories = new ArrayList<>();
            for(int i=0; i < cats.length(); i++) {
                String cat = cats.optString(i);
                if (!cat.isEmpty())
                    appData.categories.add(cat);
            }
        }

        JSONArray sectioncats = json.optJSONArray("sectioncat");
        if (sectioncats != null && sectioncats.length() != 0){
            appData.sectionCategories = new ArrayList<>();
            for(int i=0; i < sectioncats.length(); i++) {
                String cat = sectioncats.optString(i);
                if (!cat.isEmpty())
                    appData.sectionCategories.add(cat);
            }
        }

        JSONArray pagecats = json.optJSONArray("pagecat");
        if (pagecats != null && pagecats.length() != 0){
            appData.pageCategories = new ArrayList<>();
            for(int i=0; i < pagecats.length(); i++) {
                String cat = pagecats.optString(i);
                if (!cat.isEmpty())
                    appData.pageCategories.add(cat);
            }
        }

        String version = json.optString("ver");
        if (!version.isEmpty())
            appData.version = version;

        try {
            // getInt throws when the key is missing or cannot be converted to an int, which leaves
            // the field null.
            appData.privacyPolicy = json.getInt("privacypolicy");
        } catch (JSONException e) {}

        try {
            appData.paid = json.getInt("paid");
        } catch (JSONException e) {}

        String storeUrl = json.optString("storeurl");
        if (!storeUrl.isEmpty())
            appData.storeUrl = storeUrl;

        // A missing or non-object publisher or content entry keeps the default built by the
        // constructor, so neither field is ever null.
        PublisherData publisherData = AppData.PublisherData.fromJson(json.optJSONObject("publisher"));
        if (publisherData != null)
            appData.publisher = publisherData;
        AppContentData contentData = AppContentData.fromJson(json.optJSONObject("content"));
        if (contentData != null)
            appData.contentData = contentData;

        return appData;
    }

    public JSONObject body() {
        JSONObject payload = new JSONObject();

        try {
            payload.put("bundle", this.packageName);
            payload.put("id", this.appId);
            payload.put("name", this.appName);

            if(this.categories != null && !this.categories.isEmpty())
                payload.put("cat", new JSONArray(this.categories));

            if(this.sectionCategories != null && !this.sectionCategories.isEmpty())
                payload.put("sectioncat", new JSONArray(this.sectionCategories));

            if(this.pageCategories != null && !this.pageCategories.isEmpty())
                payload.put("pagecat", new JSONArray(this.pageCategories));

            // put drops null version, privacy policy, paid and store URL values, while publisher
            // and content are always written.
            payload.put("ver", this.version);
            payload.put("privacypolicy", this.privacyPolicy);
            payload.put("paid", this.paid);
            payload.put("storeurl", this.storeUrl);
            payload.put("publisher", this.publisher.body());
            payload.put("content", this.contentData.body());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }
}
