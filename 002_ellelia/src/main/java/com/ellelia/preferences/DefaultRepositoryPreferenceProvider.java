/*
 * Stores repository preferences as named groups of string key/value pairs, with one inner map per
 * prefix. The getters hand back the stored maps themselves, not copies. A call to setPreferences
 * replaces the whole outer map.
 */
package com.ellelia.preferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of <code>RepositoryPreferenceProvider</code>.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */
public class DefaultRepositoryPreferenceProvider implements RepositoryPreferenceProvider
{
  private Map<String, Map<String, String>> _preferences = new HashMap<String, Map<String, String>>();

  /**
   * Returns null both when the prefix has no group and when the group lacks the key.
   */
  public String getRepositoryPreference(String sPrefix, String key)
  {
    Map<String,String> props = _preferences.get(sPrefix);
    if (props == null) 
    {
      return null;
    }
    
    return props.get(key);
  }

  /**
   * The list argument is not consulted, and the result is null for an unknown prefix.
   */
  public Map<String, String> getRepositoryPreferences(String sPrefix, List<String> v)
  {
    return _preferences.get(sPrefix);
  }

  public void setRepositoryPreferences(String sPrefix, Map<String, String> m)
  {
    _preferences.put(sPrefix, m);
  }

  public Map<String,Map<String,String>> getPreferences() {
    return _preferences;
  }
  
  public void setPreferences(Map<String,Map<String,String>> preferences)
  {
    _preferences = preferences;
  }

  public Collection<String> getRepositoryIds()
  {
    return _preferences.keySet();
  }

  /**
   * Only the entry for sPrefix is removed; dependentPrefixes is ignored.
   */
  public void deleteRepository(String sPrefix, List<String> dependentPrefixes)
  {
    _preferences.remove(sPrefix);
  }
}
