package com.ellelia.api;

/**
 * A variable of a test suite, as a script sees it.
 */
public interface TestSuiteVariable
{
  /** The name of the variable. */
  String getName();

  /** The current value. */
  String getValue();

  /** Sets the value. */
  void setValue(String value);
}
