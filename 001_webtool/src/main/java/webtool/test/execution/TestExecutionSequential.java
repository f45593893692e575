package webtool.test.execution;

import java.util.LinkedList;
import java.util.List;

import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.ToolTest;

/**
 * Describes the sequential execution strategy.
 */
public class TestExecutionSequential extends TestSuiteStrategy {
  /**
   * Tests passed to runEventMonitor are kept here until resetListeners clears them.
   */
  private List<Test> monitorToolTests = new LinkedList<Test>();

  public TestExecutionSequential(TestSuite testSuite) {
    super(testSuite);
  }

  @Override
  public ExecutionLoop createTestLoop(ExecutionData data) {
    return new TestRunLoop(data, this, testSuite);
  }

  /**
   * Runs an event monitor for the specified test.
   */
  protected void runEventMonitor(ExecutionData data, Test test) throws InterruptedException {
    monitorToolTests.add(test);
    // The cast throws ClassCastException for a non-ToolTest, but the test has already been added
    // to the list by then.
    TestExecutionUtil.startEventMonitor(data, testSuite, (ToolTest) test);
  }

  /**
   * Gets the owning test suite for this strategy.
   */
  protected TestSuite getSuite() {
    return testSuite;
  }

  /**
   * Clear the monitor tests.
   */
  protected void resetListeners() {
    monitorToolTests.clear();
  }

  /**
   * Gets a list of test that are monitor tests.
   */
  protected List<Test> getMonitorTest() {
    // This returns the live list, so changes by callers affect this strategy.
    return monitorToolTests;
  }

}
