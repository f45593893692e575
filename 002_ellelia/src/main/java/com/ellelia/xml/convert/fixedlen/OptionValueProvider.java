package com.ellelia.xml.convert.fixedlen;

/**
 * Classes implementing this interface give enumerated options
 * string values for persistence.
 */
interface OptionValueProvider
{
  /**
   * Transforms the enum into a string for persistence.
   *
   * @return Unique string constant representing this option value.
   */
  String toOptionValue();
}
