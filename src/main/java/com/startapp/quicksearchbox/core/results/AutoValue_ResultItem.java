/*
 * Immutable value implementation of ResultItem holding nine properties, with a nested builder that
 * collects them and checks the required ones. engineId and title are required: their setters
 * reject null, and build() fails if either was never set, so every instance has both non-null,
 * which equals and hashCode rely on. The other seven may be null and are compared and hashed in a
 * null-aware way. Equality accepts any ResultItem and reads the other side through its accessors,
 * so it can match a different implementation with equal values.
 */
package com.startapp.quicksearchbox.core.results;

final class AutoValue_ResultItem extends ResultItem {

  private final String engineId;
  private final String title;
  private final String text;
  private final String iconUri;
  private final VariedArray data;
  private final Boolean trackImpression;
  private final Boolean notCacheable;
  private final Boolean ad;
  private final Boolean editable;

  /**
   * Private, so instances come only from Builder.build(), after the required-property check.
   */
  private AutoValue_ResultItem(
      String engineId,
      String title,
      String text,
      String iconUri,
      VariedArray data,
      Boolean trackImpression,
      Boolean notCacheable,
      Boolean ad,
      Boolean editable) {
    this.engineId = engineId;
    this.title = title;
    this.text = text;
    this.iconUri = iconUri;
    this.data = data;
    this.trackImpression = trackImpression;
    this.notCacheable = notCacheable;
    this.ad = ad;
    this.editable = editable;
  }

  @Override
  public String engineId() {
    return engineId;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String text() {
    return text;
  }

  @Override
  public String iconUri() {
    return iconUri;
  }

  @Override
  public VariedArray data() {
    return data;
  }

  @Override
  public Boolean trackImpression() {
    return trackImpression;
  }

  @Override
  public Boolean notCacheable() {
    return notCacheable;
  }

  @Override
  public Boolean ad() {
    return ad;
  }

  @Override
  public Boolean editable() {
    return editable;
  }

  @Override
  public String toString() {
    // Every property is printed, with null values shown as "null".
    return "ResultItem{"
        + "engineId=" + engineId + ", "
        + "title=" + title + ", "
        + "text=" + text + ", "
        + "iconUri=" + iconUri + ", "
        + "data=" + data + ", "
        + "trackImpression=" + trackImpression + ", "
        + "notCacheable=" + notCacheable + ", "
        + "ad=" + ad + ", "
        + "editable=" + editable
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // A null argument fails instanceof and falls through to false.
    if (o instanceof ResultItem) {
      ResultItem that = (ResultItem) o;
      // engineId and title are compared with a direct equals because build() guarantees both are
      // non-null; the optional fields are equal when both are null or both equal.
      return (this.engineId.equals(that.engineId()))
           && (this.title.equals(that.title()))
           && ((this.text == null) ? (that.text() == null) : this.text.equals(that.text()))
           && ((this.iconUri == null) ? (that.iconUri() == null) : this.iconUri.equals(that.iconUri()))
           && ((this.data == null) ? (that.data() == null) : this.data.equals(that.data()))
           && ((this.trackImpression == null) ? (that.trackImpression() == null) : this.trackImpression.equals(that.trackImpression()))
           && ((this.notCacheable == null) ? (that.notCacheable() == null) : this.notCacheable.equals(that.notCacheable()))
           && ((this.ad == null) ? (that.ad() == null) : this.ad.equals(that.ad()))
           && ((this.editable == null) ? (that.editable() == null) : this.editable.equals(that.editable()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Before each field the running value is multiplied by 1000003 (int overflow simply wraps),
    // then the field's hash is XORed in, with null counting as 0. The first step gives 1 * 1000003
    // ^ engineId.hashCode(), and field order changes the result. Items that are equal under
    // equals() therefore get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= engineId.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (text == null) ? 0 : text.hashCode();
    h$ *= 1000003;
    h$ ^= (iconUri == null) ? 0 : iconUri.hashCode();
    h$ *= 1000003;
    h$ ^= (data == null) ? 0 : data.hashCode();
    h$ *= 1000003;
    h$ ^= (trackImpression == null) ? 0 : trackImpression.hashCode();
    h$ *= 1000003;
    h$ ^= (notCacheable == null) ? 0 : notCacheable.hashCode();
    h$ *= 1000003;
    h$ ^= (ad == null) ? 0 : ad.hashCode();
    h$ *= 1000003;
    h$ ^= (editable == null) ? 0 : editable.hashCode();
    return h$;
  }

  /**
   * Every property starts as null, and each setter returns this for chaining.
   */
  static final class Builder extends ResultItem.Builder {
    private String engineId;
    private String title;
    private String text;
    private String iconUri;
    private VariedArray data;
    private Boolean trackImpression;
    private Boolean notCacheable;
    private Boolean ad;
    private Boolean editable;
    Builder() {
    }
    @Override
    public ResultItem.Builder setEngineId(String engineId) {
      // A null required value fails here, at the setter, rather than later in build().
      if (engineId == null) {
        throw new NullPointerException("Null engineId");
      }
      this.engineId = engineId;
      return this;
    }
    @Override
    public ResultItem.Builder setTitle(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ResultItem.Builder setText(String text) {
      // Optional properties accept null, which clears any value set earlier.
      this.text = text;
      return this;
    }
    @Override
    public ResultItem.Builder setIconUri(String iconUri) {
      this.iconUri = iconUri;
      return this;
    }
    @Override
    public ResultItem.Builder setData(VariedArray data) {
      this.data = data;
      return this;
    }
    @Override
    public ResultItem.Builder setTrackImpression(Boolean trackImpression) {
      this.trackImpression = trackImpression;
      return this;
    }
    @Override
    public ResultItem.Builder setNotCacheable(Boolean notCacheable) {
      this.notCacheable = notCacheable;
      return this;
    }
    @Override
    public ResultItem.Builder setAd(Boolean ad) {
      this.ad = ad;
      return this;
    }
    @Override
    public ResultItem.Builder setEditable(Boolean editable) {
      this.editable = editable;
      return this;
    }
    @Override
    public ResultItem build() {
      // Collects the names of all missing required properties. With neither set, the message reads
      // "Missing required properties: engineId title".
      String missing = "";
      if (engineId == null) {
        missing += " engineId";
      }
      if (title == null) {
        missing += " title";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder keeps its values, so build() can be called again to make equal items.
      return new AutoValue_ResultItem(
          this.engineId,
          this.title,
          this.text,
          this.iconUri,
          this.data,
          this.trackImpression,
          this.notCacheable,
          this.ad,
          this.editable);
    }
  }

}
