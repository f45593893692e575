/*
 * Holds a tool configuration as a plain string map with a fixed version number. The two-argument
 * constructor stores the given map itself, so setString and remove change the caller's map and
 * getValues returns that same map.
 */
package com.ellelia.extension.tool;

import com.ellelia.api.internal.IInternalCustomConfiguration;
import com.ellelia.api.tool.ICustomToolConfiguration;

import java.util.HashMap;
import java.util.Map;

public class DefaultCustomToolConfiguration implements ICustomToolConfiguration, IInternalCustomConfiguration {

  private final Map<String, String>      _config;
  private final int                      _version;

  /**
   * Starts with an empty HashMap.
   */
  public DefaultCustomToolConfiguration(int version) {
    this(version, new HashMap<String, String>());
  }

  public DefaultCustomToolConfiguration(int version, Map<String, String> values) {
    _config = values;
    _version = version;
  }

  public String getString(String id) {
    return _config.get(id);
  }

  public void setString(String id, String value) {
    _config.put(id, value);
  }

  public void remove(String id) {
    _config.remove(id);
  }

  public int getVersion() {
    return _version;
  }
  
  public Map<String, String> getValues() {
    return _config;
  }
}
