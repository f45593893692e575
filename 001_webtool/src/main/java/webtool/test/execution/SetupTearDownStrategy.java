/*
 * Builds the loops that run either a suite's setup tests or its teardown tests, chosen by a flag
 * fixed at construction. The static factory makes a throwaway strategy and asks it for the outer
 * loop. createTestLoop gives a run loop over the same setup or teardown list.
 */
package webtool.test.execution;

import webtool.test.TestSuite;

/**
 * Execution strategy for executing setups or teardowns. Setup/teardown strategy depends on certain
 * aspects from the strategy native to a test suite.
 */
public class SetupTearDownStrategy extends TestExecutionStrategy implements TestLoopFactory {

  private boolean isSetupTests;

  public SetupTearDownStrategy(TestSuite testSuite, boolean isSetupTests) {
    super(testSuite);
    this.isSetupTests = isSetupTests;
  }

  public static ExecutionLoop createExecutionLoop(TestSuite testSuite, boolean isSetupTests, ExecutionData data) {
    SetupTearDownStrategy strategy = new SetupTearDownStrategy(testSuite, isSetupTests);
    return strategy.createExecutionLoop(data);
  }

  @Override
  protected ExecutionLoop createExecutionLoop(ExecutionData data) {
    ExecutionLoop loop = null;
    // When checkIterationOption is true for the suite, the loop steps through each setup or
    // teardown test in turn; otherwise the data source variant is used.
    if (TestExecutionUtil.checkIterationOption(testSuite)) {
      loop = new SetupTeardownLoop(data, this, isSetupTests);
    } else {
      loop = new DataSourceSetupTearDownLoop(data, this);
    }
    return loop;
  }

  @Override
  public ExecutionLoop createTestLoop(ExecutionData data) {
    return new SetupTeardownTestRunLoop(data, testSuite, isSetupTests);
  }
}
