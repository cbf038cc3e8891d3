/*
 * Models an OpenRTB-style content object and its nested producer, data and segment objects,
 * converting each between org.json form and package-private fields that AdRequestBuilder fills
 * directly. Each fromJson reads leniently: a string counts only when non-empty, an integer only
 * when getInt succeeds, and a nested object or array only when present. When nothing usable is
 * found it returns null. Each body writes the fields back under the same keys, and unset fields
 * produce no output.
 */
package com.calsavex.ads.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContentData {
    /**
     * Null means absent for every field here, and body then omits the key. Integer wrappers are
     * used instead of int so that numeric fields can be absent too.
     */
    String id;
    Integer episode;
    String title;
    String series;
    /**
     * Held as a string, unlike episode, and written under the season key.
     */
    String season;
    /**
     * Artist credited for the content.
     */
    String artist;
    /**
     * Genre that describes the content (e.g., “Rock”,“Pop”, etc).
     */
    String genre;
    /**
     * Album to which the content belongs; typically for audio.
     */
    String album;
    /**
     * International Standard Recording Code conforming to ISO-3901.
     */
    String isrc;
    /**
     * Producer or originator of the content.
     */
    ContentProducer producer;
    /**
     * URL of the content, for buy-side contextualization or review.
     */
    String url;
    /**
     * Array of IAB content categories for the content.
     */
    ArrayList categories;
    /**
     * Production quality.
     */
    Integer prodq;
    /**
     * Read and written under the context key; input is accepted only when getInt succeeds.
     */
    Integer context;
    /**
     * Maps to the lowercase contentrating key in JSON.
     */
    String contentRating;
    /**
     * User rating of the content (e.g., number of stars, likes, etc.).
     */
    String userRating;
    /**
     * Media rating per QAG guidelines.
     */
    Integer qagMediaRating;
    /**
     * Comma separated list of keywords about the content
     */
    String keywords;
    /**
     * 0 = no (i.e., not live), 1 = yes (i.e., content is live).
     */
    Integer livestream;
    /**
     * Maps to the sourcerelationship key and, like the other Integer fields, stays null when the
     * input has no numeric value.
     */
    Integer sourceRelationship;
    /**
     * Length of content in seconds; appropriate for video or audio.
     */
    Integer len;
    /**
     * Content language using ISO-639-1-alpha-2.
     */
    String language;
    /**
     * Indicator of whether or not the content is embeddable (e.g., an embeddable video player)
     */
    Integer embeddable;
    /**
     * Additional content data.
     */
    ArrayList dataList;

    /**
     * Creates the instance lazily: each block makes it only when its key yields a usable value, so
     * input such as {} or {"title":""} returns null. For {"title":"","len":30}, the title is
     * skipped as empty, getInt supplies 30, and the result has only len set.
     */
    public static AppContentData fromJson (JSONObject jsonContentData) {
        if (jsonContentData == null) {
            return null;
        }

        AppContentData contentData = null;

        // optString returns an empty string for a missing key, so one isEmpty check covers both
        // absent and blank values.
        String id = jsonContentData.optString("id");
        if (!id.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.id = id;
        }
        try {
            // getInt throws JSONException when the key is missing or its value is not numeric. The
            // catch leaves the field unset and moves on, so one bad number does not stop the rest.
            Integer episode = jsonContentData.getInt("episode");

            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.episode = episode;
        } catch (JSONException ignored) {}

        String title = jsonContentData.optString("title");
        if (!title.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.title = title;
        }

        String series = jsonContentData.optString("series");
        if (!series.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.series = series;
        }

        String season = jsonContentData.optString("season");
        if (!season.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.season = season;
        }

        String artist = jsonContentData.optString("artist");
        if (!artist.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.artist = artist;
        }

        String genre = jsonContentData.optString("genre");
        if (!genre.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.genre = genre;
        }

        String album = jsonContentData.optString("album");
        if (!album.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.album = album;
        }

        String isrc = jsonContentData.optString("isrc");
        if (!isrc.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.isrc = isrc;
        }

        // A missing or non-object producer gives null here, and a producer with nothing usable is
        // also rejected, so no empty producer is attached.
        ContentProducer producer = ContentProducer.fromJson(jsonContentData.optJSONObject("producer"));
        if (producer != null) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.producer = producer;
        }

        String url = jsonContentData.optString("url");
        if (!url.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.url = url;
        }

        // Empty entries are dropped, but a non-empty array still creates the instance even when
        // every entry is empty. {"cat":["",""]} gives an empty categories list, which body then
        // leaves out.
        JSONArray jsonCategories = jsonContentData.optJSONArray("cat");
        if (jsonCategories != null && jsonCategories.length() != 0) {
            ArrayList<String> categories = new ArrayList<>();
            for (int i = 0; i < jsonCategories.length(); i++) {
                String category = jsonCategories.optString(i);
                if (!category.isEmpty()) {
                    categories.add(category);
                }
            }
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.categories = categories;
        }

        try {
            Integer prodq = jsonContentData.getInt("prodq");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.prodq = prodq;
        } catch (JSONException ignored) {}

        try {
            Integer context = jsonContentData.getInt("context");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.context = context;
        } catch (JSONException ignored) {}

        // Multiword keys are lowercase without separators, matching what body writes.
        String contentRating = jsonContentData.optString("contentrating");
        if (!contentRating.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.contentRating = contentRating;
        }

        String userRating = jsonContentData.optString("userrating");
        if (!userRating.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.userRating = userRating;
        }

        try {
            Integer qagmediarating = jsonContentData.getInt("qagmediarating");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.qagMediaRating = qagmediarating;
        } catch (JSONException ignored) {}

        String keywords = jsonContentData.optString("keywords");
        if (!keywords.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.keywords = keywords;
        }

        try {
            Integer livestream = jsonContentData.getInt("livestream");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.livestream = livestream;
        } catch (JSONException ignored) {}

        try {
            Integer sourcerelationship = jsonContentData.getInt("sourcerelationship");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.sourceRelationship = sourcerelationship;
        } catch (JSONException ignored) {}

        try {
            Integer len = jsonContentData.getInt("len");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.len = len;
        } catch (JSONException ignored) {}

        String language = jsonContentData.optString("language");
        if (!language.isEmpty()) {
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.language = language;
        }

        try {
            Integer embeddable = jsonContentData.getInt("embeddable");
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.embeddable = embeddable;
        } catch (JSONException ignored) {}

        // Elements that are not objects, or that Data.fromJson rejects, are skipped. As with cat,
        // a non-empty array can leave an empty list here.
        JSONArray jsonData = jsonContentData.optJSONArray("data");
        if (jsonData != null && jsonData.length() != 0) {
            ArrayList<Data> data = new ArrayList<>();
            for (int i = 0; i < jsonData.length(); i++) {
                Data dataObject = Data.fromJson(jsonData.optJSONObject(i));
                if (dataObject != null) {
                    data.add(dataObject);
                }
            }
            if (contentData == null) {
                contentData = new AppContentData();
            }
            contentData.dataList = data;
        }

        // Stays null when no block above found a value.
        return contentData;
    }

    /**
     * Writes every field under its key; null fields vanish because JSONObject.put with a null
     * value removes the mapping. Integer fields go through put(String, Object) rather than
     * put(String, int), so a null one is never unboxed.
     */
    public JSONObject body() {
        JSONObject jsonContentData = new JSONObject();
        try {
            jsonContentData.put("id", id);
            jsonContentData.put("episode", episode);
            jsonContentData.put("title", title);
            jsonContentData.put("series", series);
            jsonContentData.put("season", season);
            jsonContentData.put("artist", artist);
            jsonContentData.put("genre", genre);
            jsonContentData.put("album", album);
            jsonContentData.put("isrc", isrc);
            if (producer != null) {
                jsonContentData.put("producer", producer.body());
            }
            jsonContentData.put("url", url);
            // Empty lists are skipped, so body never writes an empty cat array.
            if (categories != null && !categories.isEmpty()) {
                jsonContentData.put("cat", new JSONArray(categories));
            }
            jsonContentData.put("prodq", prodq);
            jsonContentData.put("context", context);
            jsonContentData.put("contentrating", contentRating);
            jsonContentData.put("userrating", userRating);
            jsonContentData.put("qagmediarating", qagMediaRating);
            jsonContentData.put("keywords", keywords);
            jsonContentData.put("livestream", livestream);
            jsonContentData.put("sourcerelationship", sourceRelationship);
            jsonContentData.put("len", len);
            jsonContentData.put("language", language);
            jsonContentData.put("embeddable", embeddable);
            if (dataList != null && !dataList.isEmpty()) {
                // Each Data is converted with its own body first. The raw list must hold only Data
                // objects, or the cast loop throws ClassCastException.
                ArrayList dataForJson = new ArrayList();
                for (Data data : (ArrayList<Data>) dataList) {
                    dataForJson.add(data.body());
                }
                jsonContentData.put("data", new JSONArray(dataForJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContentData;
    }

    /**
     * One entry of the content data list, holding an id, a name, a list of segments and a
     * free-form extension. It is parsed and written with the same lenient rules as the outer
     * class.
     */
    public static class Data {
        String id;
        String name;
        /**
         * Raw list expected to hold Segment objects, since body casts each element.
         */
        ArrayList segments;
        /**
         * Placeholder for exchange-specific extensions to OpenRTB.
         */
        Object extension;

        /**
         * Leaves every field null, so body on a fresh instance gives an empty object.
         */
        public Data() {}

        public Data(String id, String name, ArrayList<Segment> segments, Object extension) {
            this.id = id;
            this.name = name;
            this.segments = segments;
            this.extension = extension;
        }

        /**
         * Returns null only when id and name are empty, no non-empty segment array exists, and ext
         * is missing or not an object. {"segment":[{}]} still returns a Data, because
         * Segment.fromJson rejects the empty element but the list itself was created; body then
         * writes {}.
         */
        public static Data fromJson (JSONObject jsonData) {
            if (jsonData == null) {
                return null;
            }

            String id = jsonData.optString("id");
            String name = jsonData.optString("name");
            // optJSONObject gives null for a missing or non-object ext, so an ext given as a
            // string or number is dropped.
            JSONObject extension = jsonData.optJSONObject("ext");

            ArrayList<Segment> segments = null;
            JSONArray jsonSegments = jsonData.optJSONArray("segment");
            if (jsonSegments != null && jsonSegments.length() != 0) {
                segments = new ArrayList<>();
                for (int i = 0; i < jsonSegments.length(); i++) {
                    Segment segment = Segment.fromJson(jsonSegments.optJSONObject(i));
                    if (segment != null) {
                        segments.add(segment);
                    }
                }
            }

            if (id.isEmpty() && name.isEmpty() && segments == null && extension == null) {
                return null;
            }

            // Empty strings stay unset, so body() leaves those keys out.
            return new Data(id.isEmpty() ? null : id, name.isEmpty() ? null : name, segments, extension);
        }

        /**
         * Segments are written only when the list has elements; ext is passed as-is and disappears
         * when null.
         */
        public JSONObject body() {
            JSONObject jsonData = new JSONObject();

            try {
                jsonData.put("id", id);
                jsonData.put("name", name);
                if (segments != null && !segments.isEmpty()) {
                    ArrayList dataForJson = new ArrayList();
                    for (Segment segment : (ArrayList<Segment>) segments) {
                        dataForJson.add(segment.body());
                    }
                    jsonData.put("segment", new JSONArray(dataForJson));
                }
                jsonData.put("ext", extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonData;
        }

        public void setExt(Object extension) {
            this.extension = extension;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The list is stored as given; body later casts each element to Segment.
         */
        public void setSegment(ArrayList<Segment> segments) {
            this.segments = segments;
        }
    }

    /**
     * Smallest unit: an id, a name, a value and an extension, following the same rule that null
     * means absent.
     */
    public static class Segment {
        String id;
        String name;
        String value;
        /**
         * Placeholder for exchange-specific extensions to OpenRTB.
         */
        Object extension;

        /**
         * Takes values as given; fromJson passes null here in place of empty strings.
         */
        public Segment(String id, String name, String value, Object extension) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.extension = extension;
        }

        /**
         * Rejects input only when all three strings are empty and ext is missing or not an object.
         * {"value":"x"} yields a Segment with only value set.
         */
        public static Segment fromJson (JSONObject jsonSegment) {
            if (jsonSegment == null) {
                return null;
            }

            String id = jsonSegment.optString("id");
            String name = jsonSegment.optString("name");
            String value = jsonSegment.optString("value");
            JSONObject extension = jsonSegment.optJSONObject("ext");

            if (id.isEmpty() && name.isEmpty() && value.isEmpty() && extension == null) {
                return null;
            }

            // Empty strings stay unset, so body() leaves those keys out.
            return new Segment(id.isEmpty() ? null : id, name.isEmpty() ? null : name,
                    value.isEmpty() ? null : value, extension);
        }

        /**
         * Writes all four keys, and the null ones leave no entry, so a Segment parsed from
         * {"value":"x"} serializes back to {"value":"x"}.
         */
        public JSONObject body() {
            JSONObject jsonSegment = new JSONObject();

            try {
                jsonSegment.put("id", id);
                jsonSegment.put("name", name);
                jsonSegment.put("value", value);
                jsonSegment.put("ext", extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonSegment;
        }

        public void setExt(Object extension) {
            this.extension = extension;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Describes the content's producer, with fields following the same rule that null means
     * absent.
     */
    public static class ContentProducer {
        String id;
        String name;
        /**
         * Array of IAB content categories for the content producer.
         */
        ArrayList categories;
        String domain;
        /**
         * Placeholder for exchange-specific extensions to OpenRTB.
         */
        Object extension;

        public ContentProducer() {}

        public ContentProducer(String id, String name, ArrayList<String> categories, String domain, Object extension) {
            this.id = id;
            this.name = name;
            this.categories = categories;
            this.domain = domain;
            this.extension = extension;
        }

        /**
         * Categories follow the outer cat rule: empty strings are dropped, and a non-empty array
         * always yields a list, possibly empty. That list alone keeps the producer from being
         * rejected.
         */
        public static ContentProducer fromJson (JSONObject jsonProducer) {
            if (jsonProducer == null) {
                return null;
            }

            String id = jsonProducer.optString("id");
            String name = jsonProducer.optString("name");
            String domain = jsonProducer.optString("domain");
            JSONObject extension = jsonProducer.optJSONObject("ext");

            ArrayList<String> categories = null;
            JSONArray jsonCategories = jsonProducer.optJSONArray("cat");
            if (jsonCategories != null && jsonCategories.length() != 0) {
                categories = new ArrayList<>();
                for (int i = 0; i < jsonCategories.length(); i++) {
                    String category = jsonCategories.optString(i);
                    if (!category.isEmpty()) {
                        categories.add(category);
                    }
                }
            }

            if (id.isEmpty() && name.isEmpty() && domain.isEmpty() && categories == null && extension == null) {
                return null;
            }

            // Empty strings stay unset, so body() leaves those keys out.
            return new ContentProducer(id.isEmpty() ? null : id, name.isEmpty() ? null : name, categories,
                    domain.isEmpty() ? null : domain, extension);
        }

        /**
         * cat is written only when the list has elements, so a producer parsed from {"cat":[""]}
         * serializes to {}.
         */
        public JSONObject body() {
            JSONObject jsonProducer = new JSONObject();

            try {
                jsonProducer.put("id", id);
                jsonProducer.put("name", name);
                if (categories != null && !categories.isEmpty()) {
                    jsonProducer.put("cat", new JSONArray(categories));
                }
                jsonProducer.put("domain", domain);
                jsonProducer.put("ext", extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonProducer;
        }

        /**
         * Stores the caller's list itself rather than a copy.
         */
        public void setCat(ArrayList<String> categories) {
            this.categories = categories;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        /**
         * Any object is accepted here and later written unchanged under ext.
         */
        public void setExt(Object extension) {
            this.extension = extension;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
