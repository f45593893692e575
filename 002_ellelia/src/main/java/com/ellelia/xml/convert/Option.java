package com.ellelia.xml.convert;

/**
 * Representation of an option given by the user.
 */
public interface Option {
  /**
   * Describes an option's name, description, and how to instantiate a given
   * option based on this definition.
   */
  public static interface Definition<T extends Option> {
    /**
     * Creates a new option based on this definition.
     */
    T newOption();

    /** The unique ID for this option. */
    String getId();

    /** A user-displayable name for the option. */
    String getDisplayName();

    /**
     * A user-displayable description of the option, suitable for tool tips.
     */
    String getDescription();

    /**
     * Checks if an option value is valid.
     */
    OptionValidationResult validate(T option);
  }

  /** Returns an option definition based on this option. */
  Definition<? extends Option> getDefinition();

  /**
   * Creates a copy of this option.
   */
  Option createCopy();

  /**
   * Checks for validity of internal state, and returns a message if necessary.
   */
  OptionValidationResult validate();
}
