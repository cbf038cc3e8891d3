/*
 * Describes where search results come from, with a JSON form and helpers that save and restore
 * collections of sources in SharedPreferences. toJson writes engineId and title, and writes id and
 * iconUri only when they are non-null. fromJson reads that form back through the builder. The map
 * and sparse-array helpers store a "count" entry followed by key/value pairs under the string
 * indices "0", "1", "2" and so on. Because both pairs of helpers use the same key names, one
 * preferences file holds only one such collection.
 */
package com.startapp.quicksearchbox.core.results;

import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultSource {
    public abstract String engineId();

    public abstract String id();

    public abstract String title();

    public abstract String iconUri();

    public abstract static class Builder {

        public abstract Builder setEngineId(String engineId);

        public abstract Builder setId(String id);
        public abstract Builder setTitle(String title);
        public abstract Builder setIconUri(String iconUri);

        public abstract ResultSource build();
    }

    public static Builder builder() {
        return new AutoValue_ResultSource.Builder();
    }

    /**
     * A JSONException here is turned into an AssertionError, since every key is a fixed non-null
     * name and values are strings.
     */
    public String toJson() {
        try {
            final JSONObject obj = new JSONObject()
                    .put("engineId", engineId())
                    .putOpt("id", id())
                    .put("title", title())
                    .putOpt("iconUri", iconUri())
                    ;
            return obj.toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Missing engineId or title makes getString throw, which is rethrown as
     * IllegalArgumentException. optString returns an empty string for an absent id or iconUri, so
     * those come back as "" rather than null.
     */
    public static ResultSource fromJson(String json) {
        try {
            final JSONObject obj = new JSONObject(json);
            return ResultSource.builder()
                    .setEngineId(obj.getString("engineId"))
                    .setId(obj.optString("id"))
                    .setTitle(obj.getString("title"))
                    .setIconUri(obj.optString("iconUri"))
                    .build();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Entries are stored as key/value pairs under the indices 2*i and 2*i+1
    public static void saveMap(final SharedPreferences prefs, Map<String, ResultSource> map) {
        SharedPreferences.Editor editor = prefs.edit();
        // With two entries, the stored keys are "count"=2 and "0", "1", "2" and "3".
        editor.putInt("count", map.size());
        int i = 0;
        for (Map.Entry<String, ResultSource> e : map.entrySet()) {
            editor.putString(String.valueOf(i*2), e.getKey());
            editor.putString(String.valueOf(i*2+1), e.getValue().toJson());
            i++;
        }
        // apply() writes asynchronously, so earlier higher-index pairs from a larger map stay in
        // the file; restore reads only the first count pairs.
        editor.apply();
    }

    public static Map<String, ResultSource> restoreMap(final SharedPreferences prefs) {
        Map<String, ResultSource> map = new HashMap<>();
        // An empty file gives count 0 and an empty map.
        int count = prefs.getInt("count", 0);
        for (int i=0; i<count; i++) {
            String key = prefs.getString(String.valueOf(i*2), null);
            String value = prefs.getString(String.valueOf(i*2+1), null);
            // A pair with either half missing is skipped; a stored value that is not valid JSON
            // makes fromJson throw.
            if ((key != null) && (value != null)) {
                map.put(key, fromJson(value));
            }
        }
        return map;
    }

    public static void saveSparseArray(final SharedPreferences prefs, SparseArray<ResultSource> map) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", map.size());
        for (int i=0, end=map.size(); i<end; i++) {
            // Keys are stored as ints here, unlike saveMap, so restoreSparseArray must not be used
            // on data written by saveMap, or the other way round.
            editor.putInt(String.valueOf(i*2), map.keyAt(i));
            editor.putString(String.valueOf(i*2+1), map.valueAt(i).toJson());
        }
        editor.apply();
    }

    public static SparseArray<ResultSource> restoreSparseArray(final SharedPreferences prefs) {
        SparseArray<ResultSource> map = new SparseArray<>();
        int count = prefs.getInt("count", 0);
        for (int i=0; i<count; i++) {
            // A missing key reads as 0, so such an entry is stored under key 0.
            int key = prefs.getInt(String.valueOf(i*2), 0);
            String value = prefs.getString(String.valueOf(i*2+1), null);
            if (value != null) {
                map.put(key, fromJson(value));
            }
        }
        return map;
    }
}
