package com.ellelia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A read-through view of several maps, each belonging to a named group (for instance the
 * settings of a preferences file and of the files above it). A key is looked up in the groups
 * in the order they were added, so the first group that holds a key hides the later ones.
 */
public class GroupMap<T> {

  private final List<String> _names = new ArrayList<String>();
  private final List<Map<Object, T>> _maps = new ArrayList<Map<Object, T>>();
  private final boolean _showGroups;

  /**
   * @param name the name of the first group
   * @param map the map of the first group; {@link #put(Object, Object)} writes into it
   * @param showGroups whether the groups are shown to the user
   */
  @SuppressWarnings("unchecked")
  public GroupMap(String name, Map<Object, ? extends T> map, boolean showGroups) {
    _showGroups = showGroups;
    add(name, (Map<Object, T>) map);
  }

  /**
   * Adds a group after the existing ones.
   */
  @SuppressWarnings("unchecked")
  public void add(String name, Map<Object, ? extends T> map) {
    _names.add(name);
    _maps.add(map == null ? new LinkedHashMap<Object, T>() : (Map<Object, T>) map);
  }

  /**
   * @return whether the groups are shown to the user
   */
  public boolean isShowGroups() {
    return _showGroups;
  }

  /**
   * @return the value of the first group that holds <code>key</code>, or <code>null</code>
   */
  public T get(Object key) {
    for (Map<Object, T> m : _maps) {
      if (m.containsKey(key)) {
        return m.get(key);
      }
    }
    return null;
  }

  /**
   * @return the name of the first group that holds <code>key</code>, or <code>null</code>
   */
  public String getGroupName(Object key) {
    for (int i = 0; i < _maps.size(); i++) {
      if (_maps.get(i).containsKey(key)) {
        return _names.get(i);
      }
    }
    return null;
  }

  public boolean containsKey(Object key) {
    for (Map<Object, T> m : _maps) {
      if (m.containsKey(key)) {
        return true;
      }
    }
    return false;
  }

  public boolean containsValue(Object value) {
    return values().contains(value);
  }

  /**
   * Puts a value into the first group.
   */
  public T put(Object key, T value) {
    return _maps.get(0).put(key, value);
  }

  /**
   * @return the keys of all groups
   */
  public Set<Object> keySet() {
    Set<Object> keys = new LinkedHashSet<Object>();
    for (Map<Object, T> m : _maps) {
      keys.addAll(m.keySet());
    }
    return keys;
  }

  /**
   * @return the value seen for each key (hidden values left out)
   */
  public Collection<T> values() {
    List<T> values = new ArrayList<T>();
    for (Object key : keySet()) {
      values.add(get(key));
    }
    return values;
  }
}
