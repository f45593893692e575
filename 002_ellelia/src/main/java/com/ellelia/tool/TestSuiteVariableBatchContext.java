package com.ellelia.tool;

/**
 * A batch context that holds the variables of a test suite.
 */
public interface TestSuiteVariableBatchContext {

  /**
   * Returns the variable with the given name, or null if there is none.
   */
  public BatchContextTestSuiteVariable getVariable(String name);
}
