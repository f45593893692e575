package com.ellelia.tool;

/**
 * A test suite variable as batch contexts see it: its value can be read and
 * set while tests run.
 */
public interface BatchContextTestSuiteVariable extends com.ellelia.api.TestSuiteVariable {

  /**
   * Returns the value of the variable, as seen from the given batch context
   * (which may be null).
   */
  public String getValue(BatchContext batchContext);

  /**
   * Sets the value of the variable from its text form. The batch context may be null.
   */
  public void setValue(String value, BatchContext batchContext);
}
