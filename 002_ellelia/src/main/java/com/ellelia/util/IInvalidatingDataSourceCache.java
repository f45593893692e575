package com.ellelia.util;

import java.util.Map;

/**
 * A cache of data source positions that can be emptied.
 */
public interface IInvalidatingDataSourceCache {

  /**
   * Drops every entry.
   */
  void invalidateAll();

  /**
   * Drops the entries whose keys match the given key/value pairs.
   */
  void invalidate(Map<String, String> keys);
}
