/*
 * Abstract contract for one search result: an engine id and title that are always present, plus
 * optional text, icon, data payload and four nullable flags. Instances are made only through
 * builder(), which returns the concrete builder that enforces the required fields.
 */
package com.startapp.quicksearchbox.core.results;

import java.io.Serializable;

public abstract class ResultItem implements Serializable{
    public abstract String engineId();
    public abstract String title();
    /**
     * Secondary text, e.g. a URL, a database row or a phone number.
     */
    public abstract String text();
    public abstract String iconUri();

    public abstract VariedArray data();
    public abstract Boolean trackImpression();
    public abstract Boolean notCacheable();
    public abstract Boolean ad();
    public abstract Boolean editable();

    public abstract static class Builder {

        public abstract Builder setEngineId(String engineId);
        public abstract Builder setTitle(String title);
        public abstract Builder setText(String text);
        public abstract Builder setIconUri(String iconUri);

        public abstract Builder setData(VariedArray data);
        public abstract Builder setTrackImpression(Boolean trackImpression);
        public abstract Builder setNotCacheable(Boolean notCacheable);
        public abstract Builder setAd(Boolean ad);
        public abstract Builder setEditable(Boolean editable);

        public abstract ResultItem build();
    }

    /**
     * Each call returns a new builder with nothing set; engineId and title must be set before
     * build().
     */
    public static Builder builder() {
        return new AutoValue_ResultItem.Builder();
    }
}
