/*
 * Value class holding a non-null text. Equality and hash depend only on the text, and equals
 * accepts any EditQueryEvent. A null text is rejected when the object is made.
 */
package com.startapp.quicksearchbox.search;

final class AutoValue_EditQueryEvent extends EditQueryEvent {

  private final String text;

  AutoValue_EditQueryEvent(
      String text) {
    if (text == null) {
      throw new NullPointerException("Null text");
    }
    this.text = text;
  }

  @Override
  public String text() {
    return text;
  }

  @Override
  public String toString() {
    return "EditQueryEvent{"
        + "text=" + text
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EditQueryEvent) {
      EditQueryEvent that = (EditQueryEvent) o;
      return (this.text.equals(that.text()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // For text "a" (hash 97) the result is 1000003 ^ 97 = 999970.
    h *= 1000003;
    h ^= this.text.hashCode();
    return h;
  }

}
