package webtool.test.execution;

import java.util.List;

import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.TestUtil;

/**
 * Extension of TestRunLoop to decide whether to loop further or not. Specifically to handle loop
 * control of recording iterations. The purpose of this extension of the test run loop is to:<br/>
 * 1. Only run the starting recording test and the associated monitor test
 */
public class RecordingTestRunLoop extends TestRunLoop {

  private boolean ranStartingTest = false;

  protected RecordingTestRunLoop(final ExecutionData data, final RecordingTestExecutionStrategy exec) {
    super(data, exec, exec.getSuite());
  }

  /**
   * This applies only when the starting test is not the root browser-test suite. Once the current
   * test is the starting test, or a suite holding it directly, any later current test gets no
   * loop. A null current test keeps the parent's answer.
   */
  @Override
  public boolean canCreateLoop() {
    boolean canCreateLoop = super.canCreateLoop();
    Test startingTest = getData().getExecutor().getStartingTest();
    if (isNonRootTest(startingTest)) {
      Test currentTest = getCurrentTest();
      if (currentTest != null) {
        if (isCurrentTestStartingTest(startingTest, currentTest)) {
          this.ranStartingTest = true;
        } else {
          // Using &= keeps a false from the parent; the flag can only narrow the result.
          canCreateLoop &= !ranStartingTest;
        }
      }
    }
    return canCreateLoop;
  }

  /**
   * A null starting test yields false, so no restriction applies.
   */
  private boolean isNonRootTest(final Test startingTest) {
    boolean isNonRootTest = false;
    if (startingTest != null) {
      if (startingTest instanceof TestSuite) {
        TestSuite root = TestUtil.getRootBrowserTestTestSuite(startingTest);
        isNonRootTest = !(startingTest.equals(root));
      } else {
        // a test that is not a suite is never the root
        isNonRootTest = true;
      }
    }
    return isNonRootTest;
  }

  /**
   * Only direct children of a suite are checked; deeper nesting does not match.
   */
  private boolean isCurrentTestStartingTest(final Test startingTest, final Test currentTest) {
    boolean isCurrentTestStartingTest = false;
    if (currentTest.equals(startingTest)) {
      isCurrentTestStartingTest = true;
    } else if (currentTest instanceof TestSuite) {
      TestSuite currentSuite = (TestSuite) currentTest;
      List<Test> tests = currentSuite.getTests();
      isCurrentTestStartingTest = tests.contains(startingTest);
    }
    return isCurrentTestStartingTest;
  }
}
