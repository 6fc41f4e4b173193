/*
 * Holds one cache record: a key and value that must not be null, a version, a compressed flag,
 * mutable expiry time and a metadata map. Every field except expiry is final once built, and
 * setExpiry is the only setter.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CacheEntry {
  public final long version;
  public final String key;
  public final String value;
  public final boolean compressed;
  public long expiry;
  public final Map<String, String> metadata;

  public CacheEntry(long version,
                    String key,
                    String value,
                    boolean compressed, long expiry,
                    Map<String, String> metadata) {
    this.version = version;

    // Both checks throw NullPointerException on null, so no entry can exist with a null key or
    // value.
    Preconditions.checkNotNull(key);
    Preconditions.checkNotNull(value);

    this.key = key;
    this.value = value;
    this.compressed = compressed;
    this.expiry = expiry;

    // A non-null map is copied, so later changes to the caller's map do not reach this entry. A
    // null map becomes Collections.emptyMap(), which is immutable, so puts through getMetadata
    // then throw.
    if (metadata != null)
      this.metadata = new HashMap<String, String>(metadata);
    else
      this.metadata = Collections.emptyMap();
  }

  public final void setExpiry(long expiry) {
    this.expiry = expiry;
  }

  public final String getKey() {
    return key;
  }

  public final long getVersion() {
    return version;
  }

  public final String getValue() {
    return value;
  }

  public final boolean isCompressed() {
    return compressed;
  }

  public final long getExpiry() {
    return expiry;
  }

  public final Map<String, String> getMetadata() {
    return metadata;
  }
}
