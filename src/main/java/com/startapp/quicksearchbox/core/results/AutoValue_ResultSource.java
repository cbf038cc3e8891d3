/*
 * Immutable value implementation of ResultSource with four properties and a nested builder.
 * engineId and title are required: their setters throw on null and build() throws if either was
 * never set. id and iconUri may be null. equals and hashCode cover all four fields in the same
 * order, so equal sources hash alike.
 */
package com.startapp.quicksearchbox.core.results;

final class AutoValue_ResultSource extends ResultSource {

  private final String engineId;
  private final String id;
  private final String title;
  private final String iconUri;

  private AutoValue_ResultSource(
      String engineId,
      String id,
      String title,
      String iconUri) {
    this.engineId = engineId;
    this.id = id;
    this.title = title;
    this.iconUri = iconUri;
  }

  @Override
  public String engineId() {
    return engineId;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String iconUri() {
    return iconUri;
  }

  @Override
  public String toString() {
    return "ResultSource{"
        + "engineId=" + engineId + ", "
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "iconUri=" + iconUri
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ResultSource) {
      ResultSource that = (ResultSource) o;
      // engineId and title are compared directly because they are never null, while id and iconUri
      // match when both are null or both equal.
      return (this.engineId.equals(that.engineId()))
           && ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
           && (this.title.equals(that.title()))
           && ((this.iconUri == null) ? (that.iconUri() == null) : this.iconUri.equals(that.iconUri()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Fields are combined in the order engineId, id, title, iconUri: multiply by 1000003, then XOR
    // the field hash, with null adding 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= engineId.hashCode();
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= (iconUri == null) ? 0 : iconUri.hashCode();
    return h$;
  }

  /**
   * Fields start as null, and setters return this for chaining.
   */
  static final class Builder extends ResultSource.Builder {
    private String engineId;
    private String id;
    private String title;
    private String iconUri;
    Builder() {
    }
    @Override
    public ResultSource.Builder setEngineId(String engineId) {
      if (engineId == null) {
        throw new NullPointerException("Null engineId");
      }
      this.engineId = engineId;
      return this;
    }
    @Override
    public ResultSource.Builder setId(String id) {
      this.id = id;
      return this;
    }
    @Override
    public ResultSource.Builder setTitle(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ResultSource.Builder setIconUri(String iconUri) {
      this.iconUri = iconUri;
      return this;
    }
    @Override
    public ResultSource build() {
      // If only title is missing, build() throws "Missing required properties: title".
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
      return new AutoValue_ResultSource(
          this.engineId,
          this.id,
          this.title,
          this.iconUri);
    }
  }

}
