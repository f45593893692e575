/*
 * Creates regression controls for a test suite and counts the tests whose control creation or run
 * fails. createRegressionControl builds a child batch context, runs set-up controls when this
 * suite is the top suite, then handles the suite's tests either on one thread per test or one
 * after another, and finally runs tear-down controls. When multiple-regression options are set on
 * a data-source iterator suite, the test pass is repeated for each data-source position. The
 * set-up and tear-down helpers recurse into ready nested suites and share one set-up/tear-down
 * context. The public method returns true only when the accumulated failure count is zero.
 */
package webtool.test;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.MultiPosition;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import webtool.diff.RegressionOptions;
import webtool.test.execution.ExecutionData;
import webtool.test.execution.ExecutionLoop;
import webtool.test.execution.TestExecutionUtil;
import webtool.test.execution.TestSuiteExecutionLoopFactory;

public class TestSuiteExecution {
  /**
   * Same value as the 3000 ms pause taken below before event-monitor observers are notified.
   */
  public static final int LISTENER_WAIT_TIME = 3000;
  private TestSuite testSuite;
  
  public TestSuiteExecution(TestSuite ts) {
    this.testSuite = ts;
  }
  
  private void enterTestSuite(TestExecutor executor) throws InterruptedException {
    TestExecutionUtil.enterTestSuite(this.testSuite, executor);
  }

  public boolean createRegressionControl(TestExecutor executor, RegressionOptions regOptions, int flags, TestBatchContext parentTestBatchContext, TestSummary testSummary) throws InterruptedException {
    // A suite iterates when it is a data-source iterator or when its iteration option is set.
    boolean iterating = (this.testSuite.isDataSourceIterator() || TestExecutionUtil.checkIterationOption(this.testSuite));
    TestBatchContext testBatchContext = TestBatchContext.createFromWithoutRefresh(parentTestBatchContext, this.testSuite, iterating);
    // The creating-regression-control flag is set only for data-source iterator suites, not for
    // suites that iterate by option.
    if (testBatchContext != null)
      testBatchContext.setCreatingRegressionControl(this.testSuite.isDataSourceIterator()); 
    enterTestSuite(executor);
    int failed = 0;
    TestBatchContext setUpTearDownContext = null;
    // Set-up and tear-down run only from the top suite, and the helpers recurse through nested
    // suites from there.
    if (this.testSuite == this.testSuite.getTopTestSuite()) {
      setUpTearDownContext = this.testSuite.createSetUpTearDownContext(parentTestBatchContext);
      failed += createSetUpRegressionControl(executor, regOptions, TestExecutionUtil.updateFlags(flags), failed, this.testSuite, setUpTearDownContext, testSummary);
    } 
    // If any set-up control fails, the suite's tests are skipped, but tear-down below still runs.
    if (failed == 0) {
      MultiPosition position = null;
      // The position is reset so the first pass starts at the first data row; without a position
      // the do-while body runs exactly once.
      if (regOptions.isMultiple() && this.testSuite.isDataSourceIterator()) {
        position = testBatchContext.getMultiPosition();
        position.reset();
      } 
      try {
        Test eventMonitor = null;
        do {
          // Concurrent mode gives each test a thread slot; unready tests leave their slot null,
          // and this branch does no event-monitor handling.
          if (this.testSuite.getRunConcurrently()) {
            List<Test> tests = this.testSuite.getTests();
            Thread[] threads = new Thread[tests.size()];
            AtomicInteger failureCount = new AtomicInteger(0);
            // Shared with every worker thread and with runConcurrentThreads to carry an
            // interruption out of the workers.
            AtomicReference<InterruptedException> interruptedException = new AtomicReference<>();
            for (int i = 0; i < threads.length; i++) {
              Test test = tests.get(i);
              if (test.isReady()) {
                threads[i] = TestExecutionUtil.getCreateRegressionControlThread(executor, regOptions, flags, testBatchContext, testSummary, test, failureCount, interruptedException);
              } else if (test instanceof ToolTest) {
                TestExecutionUtil.addSkippedResult(executor, (ToolTest)test, testBatchContext, testSummary);
              } 
            } 
            TestExecutionUtil.runConcurrentThreads(threads, interruptedException);
            // Worker threads add their failures to failureCount, which is folded into the suite's
            // total after the threads have run.
            failed += failureCount.get();
          } else {
            for (Iterator<Test> iterator = this.testSuite.getTests().iterator(); iterator.hasNext(); ) {
              Test test = iterator.next();
              // Tests needing control creation get it, other ready tests are simply run, and any
              // remaining ToolTest is recorded as skipped.
              if (test.shouldCreateRegressionControl()) {
                if (TestExecutionUtil.isEventMonitor(test)) {
                  eventMonitor = test;
                  // The event monitor is started and not counted here; it is remembered so it can
                  // be finished after all other tests.
                  TestExecutionUtil.startEventMonitorRegressionControl((ToolTest)test, testBatchContext, executor, regOptions, flags, testSummary, failed);
                  continue;
                } 
                boolean passed = test.createRegressionControl(executor, regOptions, TestExecutionUtil.updateFlags(flags), testBatchContext, testSummary);
                if (!passed)
                  failed++; 
                continue;
              } 
              if (test.isReady()) {
                if (!test.run(null, executor, TestExecutionUtil.updateFlags(flags), null, testBatchContext, testSummary))
                  failed++; 
                continue;
              } 
              if (test instanceof ToolTest)
                TestExecutionUtil.addSkippedResult(executor, (ToolTest)test, testBatchContext, testSummary); 
            } 
          } 
          // Once the pass ends, completion is signalled, then the code waits 3 s before notifying
          // observers with code 1.
          if (eventMonitor != null) {
            TestExecutionUtil.testExecutionDone(testBatchContext, this.testSuite, testSummary, eventMonitor);
            Thread.sleep(3000L);
            this.testSuite.notifyObservers(eventMonitor, 1, testBatchContext);
          } 
        } while (position != null && position.advance());
      } catch (DataSourceException dse) {
        // A data-source failure is stored in the context instead of being thrown, which ends
        // iteration while still allowing tear-down.
        testBatchContext.setDataSourceException(dse);
      } 
    } 
    if (this.testSuite == this.testSuite.getTopTestSuite()) {
      if (setUpTearDownContext == null)
        setUpTearDownContext = this.testSuite.createSetUpTearDownContext(parentTestBatchContext); 
      failed += createTearDownRegressionControl(executor, regOptions, TestExecutionUtil.updateFlags(flags), failed, this.testSuite, setUpTearDownContext, testSummary);
    } 
    // Clears the execution-listener entry from the context after the whole run.
    testBatchContext.put("TEST_EXECUTION_LISTENER", null);
    if (failed == 0)
      return true; 
    return false;
  }
  
  /**
   * Adds this suite's failing set-up controls to the failed value passed in, then recurses
   * depth-first into ready nested suites, all sharing context bc.
   */
  private int createSetUpRegressionControl(TestExecutor executor, RegressionOptions regOptions, int flags, int failed, TestSuite suite, TestBatchContext bc, TestSummary testSummary) throws InterruptedException {
    Iterator<Test> it = suite.getSetUpTests();
    // The suite is entered only when it actually has set-up tests.
    if (it.hasNext())
      TestExecutionUtil.enterTestSuite(suite, executor); 
    while (it.hasNext()) {
      Test test = it.next();
      // Set-up tests that do not need control creation are not run; a ToolTest among them is
      // recorded as skipped.
      if (test.shouldCreateRegressionControl()) {
        if (!test.createRegressionControl(executor, regOptions, TestExecutionUtil.updateFlags(flags), bc, testSummary))
          failed++; 
        continue;
      } 
      if (test instanceof ToolTest)
        TestExecutionUtil.addSkippedResult(executor, (ToolTest)test, bc, testSummary); 
    } 
    for (Iterator<Test> iterator = suite.getTests().iterator(); iterator.hasNext(); ) {
      Test test = iterator.next();
      // Only ready nested suites are visited, so an unready suite's set-up is skipped along with
      // all its descendants.
      if (test instanceof TestSuite && test.isReady())
        failed += createSetUpRegressionControl(executor, regOptions, flags, failed, (TestSuite)test, bc, testSummary); 
    } 
    return failed;
  }
  
  /**
   * Mirrors the set-up helper for tear-down tests, with the same recursion, skipping rules and
   * shared context.
   */
  private int createTearDownRegressionControl(TestExecutor executor, RegressionOptions regOptions, int flags, int failed, TestSuite suite, TestBatchContext bc, TestSummary testSummary) throws InterruptedException {
    Iterator<Test> it = suite.getTearDownTests();
    if (it.hasNext())
      TestExecutionUtil.enterTestSuite(suite, executor); 
    while (it.hasNext()) {
      Test test = it.next();
      if (test.shouldCreateRegressionControl()) {
        if (!test.createRegressionControl(executor, regOptions, TestExecutionUtil.updateFlags(flags), bc, testSummary))
          failed++; 
        continue;
      } 
      if (test instanceof ToolTest)
        TestExecutionUtil.addSkippedResult(executor, (ToolTest)test, bc, testSummary); 
    } 
    for (Iterator<Test> iterator = suite.getTests().iterator(); iterator.hasNext(); ) {
      Test test = iterator.next();
      if (test instanceof TestSuite && test.isReady())
        failed += createTearDownRegressionControl(executor, regOptions, flags, failed, (TestSuite)test, bc, testSummary); 
    } 
    return failed;
  }
  
  /**
   * Loop building is delegated to the factory, which is given this suite together with the
   * execution data.
   */
  public ExecutionLoop createExecutionLoop(ExecutionData data) {
    return TestSuiteExecutionLoopFactory.createTestSuiteLoop(this.testSuite, data);
  }
}
