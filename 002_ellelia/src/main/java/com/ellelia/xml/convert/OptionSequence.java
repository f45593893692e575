package com.ellelia.xml.convert;

import com.ellelia.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains a sequence of option objects whose definitions are among
 * the acceptable definitions of this sequence's definition.
 */
public final class OptionSequence implements Option {
  /**
   * Definition for sequence of options.
   */
  public static final class Definition implements Option.Definition<OptionSequence>, OptionDefinitionsProvider {
    /**
     * Constructor for definition of sequence of options.
     *
     * @param id option sequence id
     * @param displayName option sequence name
     * @param acceptableDefs list of available option definitions
     * @param description option sequence description
     */
    public Definition(final String id, final String displayName,
                      final List<? extends Option.Definition<? extends Option>> acceptableDefs, final String description) {
      _id = id;
      _displayName = displayName;
      _description = description;
      // Copied so that later changes to the caller's list do not change which definitions are
      // accepted.
      _defs = Collections.unmodifiableList(new ArrayList<Option.Definition<? extends Option>>(acceptableDefs));
    }

    /**
     * Get option sequence id.
     *
     * @return option sequence id
     */
    public String getId() {
      return _id;
    }

    /**
     * Get option sequence display name.
     *
     * @return option sequence display name
     */
    public String getDisplayName() {
      return _displayName;
    }

    /**
     * Get description of an option sequence.
     *
     * @return option sequence description
     */
    public String getDescription() {
      return _description;
    }

    /**
     * Create a new option based on this definition.
     *
     * @return a new option
     */
    public OptionSequence newOption() {
      return new OptionSequence(this);
    }

    /**
     * Get the list of available definitions for this sequence.
     *
     * @return list of available definitions for this sequence
     */
    public List<Option.Definition<? extends Option>> getDefinitions() {
      return _defs;
    }

    /**
     * Sets new option definition list for this sequence.
     *
     * @param defs new list of options to be assigned to this sequence
     */
    public void setDefinitions(List<Option.Definition<?>> defs) {
      // The new list affects only later add and set calls on sequences built from this definition.
      // Options already in a sequence stay even if their definition is no longer accepted.
      _defs = Collections.unmodifiableList(new ArrayList<Option.Definition<? extends Option>>(defs));
    }

    /**
     * Validate OptionSequence.
     *
     * @return an {@code OptionValidationResult}
     */
    @Override
    public OptionValidationResult validate(OptionSequence option) {
      // Every sequence is reported OK. The options it contains are not validated here.
      return OptionValidationResult.OK_RESULT;
    }

    private final String _id;
    private final String _displayName;
    private final String _description;
    private List<Option.Definition<? extends Option>> _defs;
  }

  /**
   * The list is used as given, not copied. Both callers pass a list nothing else holds.
   */
  private OptionSequence(final Definition def, final List<Option> options) {
    _def = def;
    _options = options;
  }

  private OptionSequence(final Definition def) {
    this(def, new ArrayList<Option>());
  }

  @Override
  public Definition getDefinition() {
    return _def;
  }

  /**
   * Create new option and place it in a sequence.
   *
   * @param def new option definition
   * @return a new option
   */
  public <T extends Option> T createAndAddOption(Option.Definition<T> def) {
    // A rejected definition returns null and adds nothing.
    if (!validateDefinition(def)) {
      return null;
    }
    final T option = def.newOption();
    _options.add(option);
    return option;
  }

  /**
   * Remove a given option from a sequence.
   *
   * @param option to be removed from the sequence
   * @return an option to be removed
   */
  public Option removeOption(final Option option) {
    // Lookup is by identity, so an equal but distinct option is not removed. Only the first
    // occurrence of the instance is removed.
    final int index = ListUtil.identityIndexOf(_options, option);
    if (index >= 0) {
      return _options.remove(index);
    }
    return null;
  }

  /**
   * Check if a sequence contains an option.
   *
   * Returns {@code true} if a sequence contains an option, or {@code false} otherwise.
   *
   * @param  option to be checked
   * @return {@code true} if the sequence contains the option, or {@code false} otherwise.
   */
  public boolean containsOption(final Option option) {
    // Uses the same identity rule as removeOption: an equal but distinct instance is not found.
    if (ListUtil.identityIndexOf(_options, option) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns unmodifiable list of options within this sequence.
   * If callers want to modify the option list for this scheme,
   * they should do a lookup for that option and modify that instead.
   *
   * @return options within the this sequence
   */
  public List<Option> getOptions() {
    // Read-only view backed by the live list, so options added later show through it.
    return Collections.unmodifiableList(_options);
  }

  /**
   * Add a new option to this sequence.
   * Provided option must have a definition that is a member of this sequence's definition.
   *
   * @param o option to add to the sequence
   * @return {@code true} operation is successful or {@code false} otherwise
   */
  public boolean addOption(final Option o) {
    if (!validateDefinition(o.getDefinition())) {
      return false;
    }
    // Duplicates are allowed, and the same instance may be added more than once.
    return _options.add(o);
  }

  /**
   * Replace an option in a sequence
   * Provided option must have a definition that is a member of this sequence's definition.
   *
   * @param  index index of option to be replaced
   * @param o option to add to the sequence
   * @return the element previously at the specified position
   */
  public Option setOption(final int index, final Option o) {
    // The definition is checked before the index. A rejected option returns null even when the
    // index is out of range, while a valid option with a bad index throws
    // IndexOutOfBoundsException.
    if (!validateDefinition(o.getDefinition())) {
      return null;
    }
    return _options.set(index, o);
  }

  /**
   * Replace a list of options in the sequence
   * @param options list of options to replace current set
   */
  public void setOptions(final List<Option> options) {
    // All or nothing: if any option's definition is rejected, the current list is left unchanged,
    // and the caller gets no signal.
    for (Option o : options) {
      if (!validateDefinition(o.getDefinition())) {
        return;
      }
    }
    _options.clear();
    _options.addAll(options);
  }
  
  private boolean validateDefinition(final Option.Definition<?> def) {
    // Membership is tested with equals on the definitions, against the list current at call time.
    boolean isValid = _def._defs.contains(def);
    if (!isValid) {
      Logger.getLogger().debug("Invalid definition: " + def + "; acceptable defs: " + _def._defs);
    }
    return isValid;
  }

  /**
   * Create a copy of this option sequence.
   */
  public OptionSequence createCopy() {
    // Deep copy: each option is copied and the definition is shared.
    final List<Option> optionCopies = new ArrayList<Option>(_options.size());
    for (final Option o : _options) {
      optionCopies.add(o.createCopy());
    }
    return new OptionSequence(_def, optionCopies);
  }

  /**
   * Validate OptionSequence.
   *
   * @return an {@code OptionValidationResult}
   * @see Definition#validate
   */
  public OptionValidationResult validate() {
    return getDefinition().validate(this);
  }

  //#########################################################################
  //# Overrides Object
  //#########################################################################
  public boolean equals(final Object obj) {
    boolean result = (this == obj);
    if (!result && obj instanceof OptionSequence) {
      final OptionSequence other = (OptionSequence) obj;
      result = getObjectsForEquals().equals(other.getObjectsForEquals());
    }
    return result;
  }

  public int hashCode() {
    return getObjectsForEquals().hashCode();
  }

  private List<?> getObjectsForEquals() {
    // Two sequences are equal when their definitions are equal and their options are equal in the
    // same order.
    return Arrays.asList(_def, _options);
  }

  private final Definition _def;
  private final List<Option> _options;
}
