/*
 * Immutable value event carrying one non-null ResultItem, with equality and hashing based solely
 * on that item.
 */
package com.startapp.quicksearchbox.search;

import com.startapp.quicksearchbox.core.results.ResultItem;

final class AutoValue_ResultClickedEvent extends ResultClickedEvent {

  private final ResultItem item;

  AutoValue_ResultClickedEvent(
      ResultItem item) {
    // Null is rejected here so equals and hashCode can dereference item without checks.
    if (item == null) {
      throw new NullPointerException("Null item");
    }
    this.item = item;
  }

  @Override
  public ResultItem item() {
    return item;
  }

  @Override
  public String toString() {
    return "ResultClickedEvent{"
        + "item=" + item
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ResultClickedEvent) {
      ResultClickedEvent that = (ResultClickedEvent) o;
      return (this.item.equals(that.item()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // For an item hash of 5: 1 * 1000003 = 1000003, then 1000003 ^ 5 = 1000006.
    h ^= this.item.hashCode();
    return h;
  }

}
