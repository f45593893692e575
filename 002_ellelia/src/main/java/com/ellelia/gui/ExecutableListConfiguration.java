/*
 * Groups ExecutableConfiguration items into per-type lists, keeping the types in the order they
 * were first added, and answers queries that filter the lists by visibility or category and sort
 * them by name. As an ApplyableConfiguration, it builds its control lazily as an
 * ExecutableListPanel, and that panel then serves as the provider of the current choice.
 */
package com.ellelia.gui;

import com.ellelia.tool.ToolVisibility;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stores lists of executable configurations grouped by type.
 */
public class ExecutableListConfiguration extends WizardChangeListenerCollection
  implements ApplyableConfiguration {
  private String name;
  private Map<String, Vector<ExecutableConfiguration>> configLists;
  private ExecutableConfigurationProvider provider;
  /**
   * Orders by name with String.compareTo, which is case-sensitive; e.g. "Zeta" sorts before
   * "alpha".
   */
  private static Comparator<ExecutableConfiguration> comparator = new Comparator<ExecutableConfiguration>() {
    public int compare(ExecutableConfiguration o1, ExecutableConfiguration o2) {
      return o1.getName().compareTo(o2.getName());
    }
  };
  
  public ExecutableListConfiguration(){
    this("");
  }
  
  public ExecutableListConfiguration(String name) {
    this.name = name;
    configLists = new LinkedHashMap<>();
  }

  public String getName() {
    return name;
  }
  
  /**
   * Combines the name with the identity hash so that lists sharing a name get different keys; e.g.
   * name "Tools" with hash 12345 gives "Tools12345".
   */
  public Object getKey(){
    return getName()+System.identityHashCode(this);
  }
  
  public void setName(String name){
    this.name = name;
  }
  
  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    return null;
  }
  
  public List<ParasoftExternalizable> getExternalizables() {
    return null;
  }
  
  public void setExecutableConfigurationProvider(ExecutableConfigurationProvider provider) {
    this.provider = provider;
  }

  /**
   * Creates the panel on the first call unless a provider was already set; a provider of any other
   * type yields no component.
   */
  public Component createControl(Branch parent) {
    if (provider == null) {
      provider = new ExecutableListPanel(this);
    }
    if (provider instanceof ExecutableListPanel) {
      return ((ExecutableListPanel) provider).getComponent();
    }
    return null;
  }
  
  public int getNumLists() {
    return configLists.size();
  }
  
  public Iterator<String> getTypes() {
    return configLists.keySet().iterator();
  }
  
  /**
   * Returns only COMMON-visibility items, sorted by name into a new vector; an unknown type gives
   * an empty vector.
   */
  public Vector<ExecutableConfiguration> getPreferredConfigurations(String type) {
    Vector<ExecutableConfiguration> ret = new Vector<ExecutableConfiguration>();
    Iterator<ExecutableConfiguration> it = getConfigurationsFor(type).iterator();
    while (it.hasNext()) {
      ExecutableConfiguration config = it.next();
      if (config.getVisibility() == ToolVisibility.COMMON) {
        ret.add(config);
      }
    }
    Collections.sort(ret, comparator);
    return ret;
  }
  
  /**
   * For a known type this sorts and returns the stored vector itself, so the stored order changes
   * as well.
   */
  public Vector<ExecutableConfiguration> getConfigurations(String type) {
    Vector<ExecutableConfiguration> ret = getConfigurationsFor(type);
    Collections.sort(ret, comparator);
    return ret;
  }

  /**
   * Returns the distinct non-null categories in the order first seen, unsorted.
   */
  public List<String> getCategories(String type) {
    Vector<String> ret = new Vector<String>();
    Iterator<ExecutableConfiguration> it = getConfigurationsFor(type).iterator();
    while (it.hasNext()) {
      ExecutableConfiguration config = (ExecutableConfiguration)it.next();
      if (config.getCategory() != null && !ret.contains(config.getCategory())) {
        ret.add(config.getCategory());
      }
    }
    return ret;
  }
  
  /**
   * Collects items whose category matches under StringUtil.equals, sorted by name into a new
   * vector.
   */
  public List<ExecutableConfiguration> getConfigurations(String type, String category) {
    Vector<ExecutableConfiguration> ret = new Vector<ExecutableConfiguration>();
    Iterator<ExecutableConfiguration> it = getConfigurationsFor(type).iterator();
    while (it.hasNext()) {
      ExecutableConfiguration config = it.next();
      if (StringUtil.equals(config.getCategory(), category)) {
        ret.add(config);
      }
    }
    Collections.sort(ret, comparator);
    return ret;
  }
  
  /**
   * Creates the vector for a type on first use; duplicates are not checked, so adding the same
   * item twice lists it twice.
   */
  public void addConfiguration(String type, ExecutableConfiguration provider) {
    Vector configList = (Vector)configLists.get(type);
    if (configList==null) {
      configList = new Vector();
      configLists.put(type, configList);
    }
    configList.add(provider);
  }
  
  /**
   * Null until createControl or setExecutableConfigurationProvider supplies a provider.
   */
  public ExecutableConfiguration getSelected() {
    ExecutableConfiguration ret = null;
    if (provider!=null) {
      ret = (ExecutableConfiguration)provider.getSelectedConfiguration();
    }
    return ret;
  }

  /**
   * An unknown type gets a fresh empty vector that isn't stored, so callers can sort or filter it
   * without adding a key to the map.
   */
  private Vector<ExecutableConfiguration> getConfigurationsFor(String type) {
    Vector<ExecutableConfiguration> v = configLists.get(type);
    if (v == null) {
      v = new Vector<ExecutableConfiguration>();
    }
    return v;
  }
}
