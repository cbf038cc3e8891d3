/*
 * Immutable PermissionsRequiredEvent that rejects a null permissions list when built and derives
 * its equality, hash and string form from both fields. Equality accepts any
 * PermissionsRequiredEvent, so it compares by value across implementations.
 */
package com.startapp.quicksearchbox.settings;

import java.util.List;

final class AutoValue_PermissionsRequiredEvent extends PermissionsRequiredEvent {

  private final List<String> permissions;
  private final int requestCode;

  AutoValue_PermissionsRequiredEvent(
      List<String> permissions,
      int requestCode) {
    if (permissions == null) {
      throw new NullPointerException("Null permissions");
    }
    this.permissions = permissions;
    this.requestCode = requestCode;
  }

  @Override
  public List<String> permissions() {
    return permissions;
  }

  @Override
  public int requestCode() {
    return requestCode;
  }

  @Override
  public String toString() {
    return "PermissionsRequiredEvent{"
        + "permissions=" + permissions + ", "
        + "requestCode=" + requestCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PermissionsRequiredEvent) {
      PermissionsRequiredEvent that = (PermissionsRequiredEvent) o;
      return this.permissions.equals(that.permissions())
          && this.requestCode == that.requestCode();
    }
    return false;
  }

  /**
   * Each field is folded in by multiplying by 1000003 and XOR-ing the field's hash; int
   * multiplication wraps on overflow.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= permissions.hashCode();
    h$ *= 1000003;
    h$ ^= requestCode;
    return h$;
  }

}
