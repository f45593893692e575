package webtool.test;

import com.ellelia.event.ExecutionType;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.tool.BatchResultProvider;

import java.util.Vector;

import webtool.errview.ErrorContext;

/**
 * Utility class for running tests within unit tests.
 */
public final class EventLoggerUnitTestUtil {

  /**
   * Private so the utility cannot be instantiated.
   */
  private EventLoggerUnitTestUtil() {
    // do nothing
  }

  /**
   * Adds a listener which ignores test execution response in the parameter and attaches it to a new
   * test executor and then the executor is used to run given test.
   * @param testSuite Test suite to run.
   */
  public static void runTestSuiteLoggingErrors(TestSuite testSuite) throws Exception {
    // The only listener attached discards every callback, so errors and results reported during
    // the run are dropped.
    Vector<TestExecutionListener> listeners = new Vector<TestExecutionListener>();
    listeners.add(new TrivialTestExecutionListener());
    TestExecutor.run(testSuite, null, null, null, false, listeners);
  }

  /**
   * Every callback ignores its data, and isFinished and isRunning always return false.
   */
  private static class TrivialTestExecutionListener implements TestExecutionListener {
    public void errorReported(ErrorContext error) {
    }

    public boolean isFinished() {
      return false;
    }

    public boolean isRunning() {
      return false;
    }

    public void testExecutionDone(TestSummary results) {
    }

    public void finishTestExecution(TestIdentifierData testIdentifierData, int result, String cookie, BatchResultProvider resultProvider, ExecutionType executionType) {
    }

    public void startTestExecution(TestIdentifierData testIdentifierData, String cookie) {
    }

    public void testExecutionStopped() {
    }
  }
}
