package com.ellelia.xml.convert;

/**
 * An OptionValidator checks whether an Option is valid.
 */
public interface OptionValidator<T extends Option> {

  /**
   * Validate an option.
   *
   * @return validation result
   */
  OptionValidationResult validate(T option);
}
