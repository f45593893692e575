/*
 * Groups options into a set keyed by their definitions. A Definition lists the member definitions
 * and the auto-configurations, and newOption builds one fresh option per definition. The set keeps
 * each option in two maps, one keyed by definition and one by definition ID, and putOption fills
 * both. Copies deep-copy each option and carry the version number along.
 */
package com.ellelia.xml.convert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Set of options keyed by their option definitions.
 */
public final class OptionSet implements Option {
  /**
   * Automates the configuration of options.
   */
  public static interface AutoConfig {
    void configure(OptionSet optionSet);
    String getDisplayName();
  }
  
  /**
   * An option set definition combines one or more atomic options
   * into a single set, from which a user can select.
   */
  public static final class Definition
      implements Option.Definition<OptionSet>, OptionDefinitionsProvider {
    /**
     * Create an option set definition.
     */
    public Definition(final String id, final String displayName,
                      final List<? extends Option.Definition<?>> defs,
                      final List<? extends AutoConfig> autoConfigs, String description) {
      _id = id;
      _displayName = displayName;
      _description = description;
      // Both lists are copied into unmodifiable lists, so later changes to the caller's lists do
      // not reach this definition.
      _defs = Collections.unmodifiableList(new ArrayList<Option.Definition<?>>(defs));
      _autoConfigs = Collections.unmodifiableList(new ArrayList<AutoConfig>(autoConfigs));
    }

    public Definition(final String id, final String displayName,
                      final List<? extends Option.Definition<?>> defs) {
      // Without a description or auto-configurations, the description becomes an empty string and
      // the auto-configuration list is empty.
      this(id, displayName, defs, Collections.<AutoConfig>emptyList(), "");
    }

    public String getId() {
      return _id;
    }

    public List<Option.Definition<?>> getDefinitions() {
      return _defs;
    }

    public String getDisplayName() {
      return _displayName;
    }

    public String getDescription() {
      return _description;
    }
    
    public OptionSet newOption() {
      final List<Option> options = new ArrayList<Option>(_defs.size());
      for (final Option.Definition<?> def : _defs) {
        // Options are built in the order of the definition list, and the constructor's putOption
        // keeps that order in the LinkedHashMap.
        options.add(def.newOption());
      }
      return new OptionSet(this, options);
    }

    public OptionValidationResult validate(OptionSet option) {
      // Every set passes whatever its contents, because the result is always OK_RESULT.
      return OptionValidationResult.OK_RESULT;
    }

    public List<AutoConfig> getAutoConfigs() {
      return _autoConfigs;
    }

    //#########################################################################
    //# Overrides Object
    //#########################################################################
    @Override
    public boolean equals(final Object obj) {
      boolean result = (this == obj);
      if (!result && obj instanceof Definition) {
        final Definition other = (Definition) obj;
        result = getObjectsForEquals().equals(other.getObjectsForEquals());
      }
      return result;
    }

    @Override
    public int hashCode() {
      return getObjectsForEquals().hashCode();
    }

    private List<?> getObjectsForEquals() {
      // Only the ID and member definitions count here. Two definitions that differ only in display
      // name, description or auto-configurations are equal.
      return Arrays.asList(_id, _defs);
    }

    @Override
    public String toString() {
      return getObjectsForEquals().toString();
    }

    private final String _id;
    private final String _displayName;
    private final String _description;
    private final List<Option.Definition<?>> _defs;
    private final List<AutoConfig> _autoConfigs;
  }

  /** Creates an instance. */
  private OptionSet(final Definition def, final Collection<? extends Option> options) {
    _def = def;
    // The insertion order of this map fixes the order seen by getOptions, createCopy and toString.
    _defMap = new LinkedHashMap<Option.Definition<?>, Option>();
    _defIdMap = new HashMap<String, Option>();

    for (final Option option : options) {
      putOption(option);
    }
  }

  /**
   * Create a copy of this option set.
   */
  public OptionSet createCopy() {
    final List<Option> optionCopies = new ArrayList<Option>(_defMap.values().size());
    for (final Option o : _defMap.values()) {
      optionCopies.add(o.createCopy());
    }
    final OptionSet optionSet = new OptionSet(_def, optionCopies);
    // The constructor leaves the version at zero, so it must be copied explicitly here.
    optionSet.setVersion(_version);
    return optionSet;
  }

  /** {@inheritDoc} */
  public Definition getDefinition() {
    return _def;
  }

  /**
   * Sets the version of this option set.
   */
  public void setVersion(int version)
  {
    _version = version;
  }

  /**
   * Gets the version of this option set.
   */
  public int getVersion()
  {
    return _version;
  }

  public void putOption(final Option option) {
    // A second option with the same definition replaces the first in both maps and keeps the
    // original position in the ordered map. If two different definitions share an ID, the ID map
    // keeps only the later option while the definition map keeps both.
    _defMap.put(option.getDefinition(), option);
    _defIdMap.put(option.getDefinition().getId(), option);
  }

  public List<Option> getOptions() {
    // A fresh list is returned, so changing it leaves the set unchanged, though the options in it
    // are the set's own objects.
    return new ArrayList<Option>(_defMap.values());
  }

  public <T extends Option> T getOption(final Option.Definition<T> def) {
    // Returns null when no option is stored under def.
    @SuppressWarnings("unchecked") final T ret = (T) _defMap.get(def);
    return ret;
  }
  
  public Option getOptionById(final String definitionId) {
    return _defIdMap.get(definitionId);
  }

  /**
   * Checks for validity of internal state, and returns a message if necessary.
   */
  public OptionValidationResult validate() {
    return getDefinition().validate(this);
  }

  //#########################################################################
  //# Overrides Object
  //#########################################################################
  public boolean equals(final Object obj) {
    boolean result = (this == obj);
    if (!result && obj instanceof OptionSet) {
      final OptionSet other = (OptionSet) obj;
      result = getObjectsForEquals().equals(other.getObjectsForEquals());
    }
    return result;
  }

  public int hashCode() {
    return getObjectsForEquals().hashCode();
  }

  private List<?> getObjectsForEquals() {
    // The version and the ID map are left out, so sets that differ only in version compare equal.
    return Arrays.asList(_def, _defMap);
  }

  @Override
  public String toString() {
    return _defMap.values().toString();
  }

  private final OptionSet.Definition _def;
  private final LinkedHashMap<Option.Definition<?>, Option> _defMap;
  private final Map<String, Option> _defIdMap;
  private int _version;
}
