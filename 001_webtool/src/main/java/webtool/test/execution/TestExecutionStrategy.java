package webtool.test.execution;

import webtool.test.TestSuite;

/**
 * Abstract class for test execution for the test execution strategies.
 */
public abstract class TestExecutionStrategy {
  /**
   * This is the suite whose tests this strategy runs; the constructor sets it.
   */
  protected TestSuite testSuite;

  /**
   * Creates a test execution helper to act as the iteration factory and/or loop.
   */
  protected abstract ExecutionLoop createExecutionLoop(ExecutionData data);

  protected TestExecutionStrategy(TestSuite testSuite) {
    super();
    this.testSuite = testSuite;
  }
}
