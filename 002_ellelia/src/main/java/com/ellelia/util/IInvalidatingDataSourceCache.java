package com.ellelia.util;

import java.util.Map;

/**
 * A cache of data source positions that can be emptied, wholly or for some keys. Caches are
 * kept in the {@link CacheRegistry}, ordered by {@link Comparable#compareTo(Object)}.
 */
public interface IInvalidatingDataSourceCache extends Comparable<IInvalidatingDataSourceCache> {

  /**
   * Drops every entry.
   */
  void invalidateAll();

  /**
   * Drops the entries that match the given key/value pairs.
   * @return whether an entry was dropped
   */
  boolean invalidate(Map<String, String> keys);
}
