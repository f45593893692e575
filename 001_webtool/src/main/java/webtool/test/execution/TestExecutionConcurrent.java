/*
 * Runs the ready tests of a suite all at once, one thread per test, through a loop that runs a
 * single pass. Outside load testing, loop builds the threads, hands them to
 * TestExecutionUtil.runConcurrentThreads, marks success when the shared failure counter is still
 * zero, and copies the agent runner thread's semaphore into the data's wrapper. During load
 * testing it instead takes one test from the suite's VU test manager and offers it as a nested
 * loop through canCreateLoop and createLoop. Both paths set the finished flag, so canLoop allows
 * only one pass.
 */
package webtool.test.execution;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.reporting.TestGroup;
import com.ellelia.simulator.AgentRunnerThread;
import com.ellelia.simulator.api.ExecutionMode;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import webtool.loadtest.VuTestManager;
import webtool.report.loadtest.TestReport;
import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.TestSummary;
import webtool.test.ToolTest;
import webtool.util.LoadTestStatusIndicator;

/**
 * Describes the concurrent execution strategy.
 */
public class TestExecutionConcurrent extends TestSuiteStrategy {

  public TestExecutionConcurrent(TestSuite testSuite) {
    super(testSuite);
  }

  @Override
  public ExecutionLoop createTestLoop(ExecutionData data) {
    return new TestRunLoop(this, data);
  }

  /**
   * Single-pass loop: canLoop is true until the first call to loop, and then stays false.
   */
  private static class TestRunLoop implements ExecutionLoop, ExecutionLoopFactory {
    private TestExecutionConcurrent exec;
    private TestSuite testSuite;
    private TestReport report;
    private ExecutionData data;
    private Test currentTest;
    private boolean finished = false;
    private boolean loadTesting = false;

    private TestRunLoop(TestExecutionConcurrent exec, ExecutionData data) {
      this.exec = exec;
      this.testSuite = exec.testSuite;
      this.data = data;
      // Read once here, so the load testing mode cannot change while this loop is in use.
      loadTesting = LoadTestStatusIndicator.isLoadTesting();

      // A suite index of -1 is reported as 0; any other index is passed unchanged.
      this.report = new TestReport(testSuite.getDisplaySuffix(),
          testSuite.getIndexOf() == -1 ? 0 : testSuite.getIndexOf(), testSuite.getName(),
          null, TestSuiteLoadTestHelper.getPath(testSuite));
    }

    @Override
    public boolean canLoop() {
      return !finished;
    }

    @Override
    public TestReportHelper getReportHelper() {
      return new TestReportHelperImpl(report, null);
    }


    @Override
    public boolean isSetup() {
      return true;
    }

    @Override
    public void loop(ExecutionLoopContext context) throws InterruptedException {
      // No threads are started in load testing; the manager's test is kept so canCreateLoop can
      // offer it as a nested loop.
      if (loadTesting) {
        VuTestManager manager = testSuite.getVuTestManager();
        currentTest = manager.getTest();

        finished = true; // only run once
        return;
      }

      try {
        // One slot per test in the suite; slots for tests that are not ready stay null.
        Thread[] threads = new Thread[testSuite.getTests().size()];
        AtomicInteger failureCount = new AtomicInteger(0);
        AtomicReference<InterruptedException> ies = new AtomicReference<InterruptedException>();
        exec.doConcurrentThreads(threads, data.getMode(), data.getInetAddressProvider(), data.getGroup(),
            data.getExecutor(), data.getFlags(), data.getContext(), data.getSummary(),
            failureCount, ies);
        // Success only if no thread raised the shared counter, e.g. two failing threads leave it
        // at 2, so false.
        data.updateSuccess(failureCount.get() == 0);

        // semaphores
        exec.updateSemaphores(data.getWrapper());
      } finally {
        // In finally so canLoop turns false even if the run throws InterruptedException.
        finished = true; // only run once
      }
    }

    @Override
    public void setup() {}

    @Override
    public void tearDown() {}

    @Override
    public boolean canCreateLoop() {
      // True only in load testing and only if the manager returned a test; otherwise no nested
      // loop is offered.
      if ((loadTesting) && (currentTest != null)) {
        return true;
      }
      return false;
    }

    @Override
    public ExecutionLoop createLoop() {
      // The nested loop gets its own copy of the data, built from this loop's data.
      ExecutionData newData = new ExecutionData(data);
      return currentTest.createExecutionLoop(newData);
    }

    @Override
    public void loopComplete() throws InterruptedException {}
  }

  private void updateSemaphores(SemaphoreWrapper wrapper) {
    // Only an AgentRunnerThread carries a semaphore; on any other thread the wrapper is left as it
    // was.
    if (Thread.currentThread() instanceof AgentRunnerThread) {
      wrapper.setSemaphore(((AgentRunnerThread) Thread.currentThread()).getSemaphore());
    }
  }


  /**
   * Create a thread for each ready test within the test suite and run them.
   */
  private void doConcurrentThreads(Thread[] threads,
                                   ExecutionMode mode,
                                   InetAddressProvider inetAddressProvider,
                                   TestGroup group,
                                   TestExecutor executor,
                                   int flags,
                                   TestBatchContext testBatchContext,
                                   TestSummary testSummary,
                                   AtomicInteger failureCount,
                                   AtomicReference<InterruptedException> interruptedException) throws InterruptedException {
    // A single ExecutionData is rebuilt from the parts passed in, and the same instance is given
    // to every thread.
    ExecutionData data = new ExecutionData(mode, inetAddressProvider, flags, testBatchContext, testSummary, null, group, executor);
    setUpConcurrentThreads(threads, data, failureCount, interruptedException);
    TestExecutionUtil.runConcurrentThreads(threads, interruptedException);
  }

  private void setUpConcurrentThreads(Thread[] threads,
                                      ExecutionData data,
                                      AtomicInteger failureCount,
                                      AtomicReference<InterruptedException> interruptedException) throws InterruptedException {
    // Slot i always matches test i. For example, with three tests where only the second is not
    // ready, threads ends as [t0, null, t2]. A ToolTest that is not ready gets a skipped summary;
    // other tests that are not ready get nothing.
    for (int i = 0; i < threads.length; i++) {
      Test test = testSuite.getTests().get(i);
      if (test.isReady()) {
        threads[i] = TestExecutionUtil.getConcurrentThread(testSuite, test, data, failureCount, interruptedException);
      } else if (test instanceof ToolTest) {
        TestExecutionUtil.createToolTestSummaryForSkippedTest(data.getExecutor(), (ToolTest) test, data.getContext(),
          data.getSummary());
      }
    }
  }
}
