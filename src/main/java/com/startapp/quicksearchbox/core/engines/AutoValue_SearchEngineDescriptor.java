package com.startapp.quicksearchbox.core.engines;

import java.util.List;

/**
 * Value class. Equality and hash cover the engine class, the string id and the permissions. Null
 * permissions equal only null permissions.
 */
final class AutoValue_SearchEngineDescriptor
  extends SearchEngineDescriptor {
  
  private final Class<? extends SearchEngine> clazz;
  
  private final int displayNameStringId;
  
  private final List<String> permissions;
  
  AutoValue_SearchEngineDescriptor(Class<? extends SearchEngine> clazz, int displayNameStringId, List<String> permissions)
  {
    // Only clazz is required. Permissions may be null, which the two-argument create relies on.
    if (clazz == null) {
      throw new NullPointerException("Null clazz");
    }
    this.clazz = clazz;
    this.displayNameStringId = displayNameStringId;
    this.permissions = permissions;
  }
  
  public Class<? extends SearchEngine> clazz()
  {
    return this.clazz;
  }
  
  public int displayNameStringId()
  {
    return this.displayNameStringId;
  }
  
  public List<String> permissions()
  {
    return this.permissions;
  }
  
  public String toString()
  {
    return "SearchEngineDescriptor{clazz=" + this.clazz + ", displayNameStringId=" + this.displayNameStringId + ", permissions=" + this.permissions + "}";
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SearchEngineDescriptor)) {
      return false;
    }
    SearchEngineDescriptor descriptor = (SearchEngineDescriptor)o;
    // Reads the other side through its accessors, so any SearchEngineDescriptor with the same
    // values is equal.
    return (this.clazz.equals(descriptor.clazz())) && (this.displayNameStringId == descriptor.displayNameStringId()) && (this.permissions == null ? descriptor.permissions() == null : this.permissions.equals(descriptor.permissions()));
  }
  
  public int hashCode()
  {
    // Mixes the fields with 1000003 so equal descriptors hash alike. Null permissions contribute
    // 0.
    int h = (this.clazz.hashCode() ^ 1000003) * 1000003 ^ this.displayNameStringId;
    int permissionsHash = this.permissions == null ? 0 : this.permissions.hashCode();
    return h * 1000003 ^ permissionsHash;
  }
}
