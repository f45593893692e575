package webtool.test.execution;

import webtool.test.TestSuite;

/**
 * Special test execution for Recording Test.<br/>
 * The purpose of this execution strategy is to:<br/>
 * 1. Run only one recording test at a time, potentially with the associated monitor test;<br/>
 * 2. Only run a single iteration even if iterations/loops are turned on in any other tests in the suite<br/>
 */
public class RecordingTestExecutionStrategy extends TestExecutionSequential {
  public RecordingTestExecutionStrategy(TestSuite testSuite) {
    super(testSuite);
  }

  @Override
  public ExecutionLoop createTestLoop(ExecutionData data) {
    // Test loops stop once the starting test's loop has been created; see
    // RecordingTestRunLoop.canCreateLoop.
    return new RecordingTestRunLoop(data, this);
  }

  /**
   * Override the test loop creation to restrict to a single iteration as intended for Recording.
   */
  @Override
  public ExecutionLoop createExecutionLoop(ExecutionData data) {
    return new RecordingTestLoop(data, this);
  }

  private static class RecordingTestLoop extends DataSourceSuiteLoop {

    private boolean loopedOnce = false;

    public RecordingTestLoop(ExecutionData data, TestSuiteStrategy exec) {
      super(data, exec);
    }

    @Override
    public void loop(ExecutionLoopContext context) {
      super.loop(context);
      // The flag is set only after super.loop returns, so hasNextPosition stays true during the
      // single pass. If super.loop throws, the flag stays false.
      loopedOnce = true; // mark flag after whole loop completes
    }

    @Override
    protected boolean hasNextPosition() {
      // After one full pass, no further position is offered, whatever the iteration settings are.
      return !loopedOnce;
    }
  }
}
