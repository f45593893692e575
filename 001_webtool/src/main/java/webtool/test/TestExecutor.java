package webtool.test;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.data.DataSourceException;
import com.ellelia.net.ConnectionPoolCompositeManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SOARegistryPreferenceProvider;
import com.ellelia.reporting.TestGroup;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Timer;

import webtool.app.WebtoolConstants;
import webtool.diff.RegressionOptions;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.security.test.SecurityOptions;
import webtool.site.Pinger;
import webtool.test.cli.BrowserOptions;
import webtool.test.cli.CliOptions;
import webtool.test.cli.DataSourceRowOptions;
import webtool.test.cli.ReportWriter;
import webtool.test.cli.ReportWriterSummary;
import webtool.test.cli.TestManagementOptions;
import webtool.test.cli.TestNameOptions;

/**
 * Drives one run, or one regression-control creation, over a test tree. It reports progress and
 * messages through the lock watcher and keeps pass and fail counts for the single-test case.
 */
public class TestExecutor
{
  private static final String STR_SUCCESSFULLY_UPDATED_CONTROL = WebtoolConstants.get("successfully.updated.control");
  private static final String STR_FAILED_UPDATE_CONTROL = WebtoolConstants.get("failed.to.update.control");
  private static final String STR_TEST_SUCCEEDED = WebtoolConstants.get("test.succeeded");
  private static final String STR_TEST_FAILED = WebtoolConstants.get("test.failed");

  private static final String NL_TESTS = "tests";
  private static final String NL_TEST = "test";
  private static final String NL_UNEXPECTED_ESTIMATED_TIME = "Unexpected estimatedTime: ";
  private static final String NL_MISSED_START_TIME = "Missed start time for ";

  public static final TestExecutorOptions NO_REGRESSION = new TestExecutorOptions(-1);
  public static final TestExecutorOptions SINGLE_CONTROL = new TestExecutorOptions(0);
  
  private TestTreePanel panel;
  private ToolTest lastTest = null;
  private long startTime = 0;
  private boolean singleTest = false;
  private WebtoolLockWatcher watcher;
  private Timer swingTimer;
  private int testsRan = 0;
  private int testsFailed = 0;
  private boolean firstTestSuite = true;
  private TestSuite rootSuite;
  private TestNameOptions testNameOptions;
  private DataSourceRowOptions dataSourceRowOptions;
  private ReportWriterSummary reportWriterSummary;
  private BrowserOptions browserOptions;
  private SecurityOptions securityOptions;
  /**
   * Per-thread flag, so regression-control mode on one thread never leaks into another. A thread
   * that never set it reads false.
   */
  private final ThreadLocal<Boolean> _creatingRegressionControl = new ThreadLocal<Boolean>();
  private transient TestSummary testSummary;
  
  private transient Vector<TestExecutionListener> testExecutionListeners;

  private AbstractRegressionControlCreator regressionControlCreator;
  
  private Test startingTest;

  private boolean isRecording;
  
  private boolean captureAllTraffic;

  private DataCollectionGovernor collectionGovernor;

  private DataSourceException dataSourceException;
  
  private TestExecutor(Test test, TestTreePanel thePanel, WebtoolLockWatcher theWatcher, TestExecutorOptions options, Vector<TestExecutionListener> testExecutionListeners)
  {
    if (options != null) {
      testNameOptions = options.getTestNameOptions();
      dataSourceRowOptions = options.getDataSourceRowOptions();
      reportWriterSummary = options.getReportWriterSummary();
      regressionControlCreator = options.getRegressionControlCreator();
      browserOptions = options.getBrowserOptions();
      startingTest = options.getStartingTest();
      isRecording = options.isRecording();
      securityOptions = options.getSecurityOptions();
      captureAllTraffic = options.getCaptureAllTraffic();
      collectionGovernor = options.getCollectionGovernor();
    }
    
    // Run status is reset before counting ready tests, so the progress maximum reflects this run
    // rather than a previous one.
    test.resetRunStatus();
    panel = thePanel;
    // Determine the totalTests (progress bar maximum) based on ready tests
    int totalTests = test.getTotalReady();
    watcher = theWatcher;
    if (watcher != null) {
      watcher.setMaximum((totalTests == 1 ? NL_TEST : NL_TESTS), totalTests);
    }
    // Must be set before running(test): for a single ToolTest, running() then returns at once and
    // progress is driven by the timer below instead.
    singleTest = test instanceof ToolTest;
    running(test);
    lastTest = null;
    WebtoolConsole console = (WebtoolConsole) (App.getAppConsole());
    if ((panel != null) && (console != null) && (console.getSelectedTab() != panel.getPanelTree())) {
      SwingUtil.invokeSoonest(new Runnable()
      {
        public void run()
        {
          console.showTab(TabsInterface.STR_TESTS);
        }
      });
    }
    // A lone test has no per-test steps to count, so progress is time based: ten ticks spread over
    // the estimated runtime. For example, an estimate of 5000 ms gives a tick every 500 ms.
    if (test instanceof ToolTest) {
      if (console != null) {
        ToolTest theTest = (ToolTest) test;
        long estimatedTime = theTest.getEstimatedRuntime();
        watcher.setProgressBarMaximum(10);
        int time = (int) estimatedTime / 10;
        // A negative estimate is logged and replaced by a 1000 ms tick so the timer still
        // advances.
        if (time < 0) {
          AppLogger.firewall(NL_UNEXPECTED_ESTIMATED_TIME + Long.toString(estimatedTime));
          time = 1000;
        }
        swingTimer = new Timer(time, null);
        ActionListener listener = new ActionListener()
        {
          public void actionPerformed(ActionEvent ev)
          {
            watcher.incrementProgress();
          }
        };
        swingTimer.addActionListener(listener);
        swingTimer.start();
      }
    } else if (test instanceof TestSuite) {
      rootSuite = (TestSuite) test;
    }
    // A null list leaves the field null; getExecutionListener() creates an empty one on demand.
    if (testExecutionListeners != null) {
      this.testExecutionListeners = testExecutionListeners;
    }
  }

  /**
   * Called as each test starts. All reads and writes of lastTest and startTime happen inside the
   * posted Runnable, on the Swing thread.
   */
  protected final void running(final Test t)
  {
    if (singleTest) {
      return;
    }
    SwingUtil.invokeSoonest(new Runnable()
    {
      public void run()
      {
        if (t instanceof ToolTest) {
          long current = System.currentTimeMillis();
          // Checking the last test so we can update the time and do progress as soon as a test
          // is finished.
          if (lastTest != null) {
            if (watcher != null) {
              watcher.incrementProgress();
            }
            if (lastTest != t) {
              // A start time of 0 means none was recorded, so the elapsed time would be
              // meaningless and is only logged.
              if (startTime == 0) {
                AppLogger.firewall(NL_MISSED_START_TIME + lastTest.getName());
              }else {
                lastTest.setEstimatedRuntime(current - startTime);
              }
            }
          }
          startTime = current;
          lastTest = (ToolTest) t;
        }
        if (panel != null) {
          panel.getTree().repaint();
        }
      }
    });
  }

  public void enterTestSuite(TestSuite suite) throws InterruptedException
  {
    // The first suite entered is the root of the run and prints no header; each nested suite
    // prints its name, indented.
    if (firstTestSuite) {
      firstTestSuite = false;
    } else {
      showMessage(indent(suite) + suite.getDisplayName());
    }
  }

  /**
   * Counts parent links up to and including the root suite. A test directly in the root gives 1,
   * and one in a child suite gives 2. With no root suite, as in a single-test run, the depth is 0.
   * If the chain never reaches the root, every ancestor is counted.
   */
  protected int depth(Test test)
  {
    if (rootSuite == null) {
      return 0;
    }
    int i = 0;
    TestSuite parent = test.getParentTestSuite();
    while (parent != null) {
      i++;
      if (parent == rootSuite) {
        break;
      }
      parent = parent.getParentTestSuite();
    }
    return i;
  }

  /**
   * Two spaces per level, so depth 2 gives four spaces.
   */
  protected String indent(Test test)
  {
    StringBuilder buf = new StringBuilder();
    int depth = depth(test);
    for (int i = 0; i < depth; i++) {
      buf.append("  ");
    }
    return buf.toString();
  }

  public void addResult(ToolTest test, TestResult result, TestBatchContext testBatchContext) throws InterruptedException
  {
    // When only failures are reported, passing results print nothing, not even the variables used.
    if ((!TestSuite.getReportFailuresOnly()) || (result == TestResult.FAILURE)) {
      String indent = indent(test);
      showMessage(indent + test.getDisplayName() + " - " + result);
      if (testBatchContext != null) {
        String additionalInfo = testBatchContext.getTestVariablesUsed(indent + " ");
        if( StringUtil.hasContent(additionalInfo) ) {
          // Variables go out at "medium" level, one space deeper than the result line, so they can
          // be filtered separately from results.
          showMessage(additionalInfo, "medium");
        }
      }
    }
  }
  
  public void addExtraResult(ToolTest test, TestResult result, String msg) throws InterruptedException
  {
    if ((!TestSuite.getReportFailuresOnly()) || (result == TestResult.FAILURE)) {
      // Two extra spaces nest the extra result under its test's own line.
      showMessage(indent(test)+"  "+msg + " - " + result);
    }
  }

  public void showMessage(String msg) throws InterruptedException
  {
    showMessage(msg, "high");
  }

  public void showMessage(String msg, String debugLevel) throws InterruptedException
  {
    try {
      // Thread.interrupted() also clears the flag, so a cancel request surfaces once, as an
      // InterruptedException at the next message. Interruption is checked even when there is no
      // watcher and the message is dropped.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      if (watcher != null) {
        watcher.showMessage(msg, "high".equals(debugLevel) ? 0 : 1);
      }
    } catch (InterruptedException ie) {
      throw ie;
    } catch (Error e) {
      // An Error while showing the message stops the run like an interruption
      throw new InterruptedException();
    }
  }

  public static boolean run(Test test, TestTreePanel thePanel, TestExecutorOptions options, TestGroup group) throws DataSourceException, InterruptedException
  {
    return run(test, thePanel, options, group, true);
  }

  public static boolean run(Test test, TestTreePanel thePanel, TestExecutorOptions options, TestGroup group, boolean refreshDataSources) throws DataSourceException, InterruptedException
  {
    return run(test, thePanel, options, group, refreshDataSources, null);
  }  
  /**
   * Run the given test.
   * @param test to run
   * @param thePanel to run the test in
   * @param options for running the test. If not supplied, then default options will be used.
   * @param group is an optional TestGroup supplied if the test runs are to be grouped.
   * @param refreshDataSources is true if the data source cache should be refreshed
   * @param executionListeners List of {@link TestExecutionListener}s to be notified for test execution events
   * @return false if the test execution was canceled.
   * @throws InterruptedException when this Thread is interrupted.
   */
  public static boolean run(Test test, TestTreePanel thePanel, TestExecutorOptions options, TestGroup group, boolean refreshDataSources, Vector<TestExecutionListener> executionListeners) throws DataSourceException, InterruptedException
  {
    // Guarantees the executor always holds a listener list.
    if (executionListeners == null) {
      executionListeners = new Vector<TestExecutionListener>();
    }
    // create the top batch context
    DataSourceException refreshException = null;
    if (refreshDataSources) {
      try {
        TopBatchContext.create(test, null);
      } catch (DataSourceException dse) {
        // A source that cannot be read does not stop the run: the tests that read from it fail
        // with its message (Test.applyExecutorOptions, ToolTest.run).
        refreshException = dse;
      }
    }
    int flags = 0x01 | 0x04;
    TestExecutor executor = null;
    // Stays true unless the try block completes. In this method an interruption or other exception
    // propagates out instead of producing a false return.
    boolean canceled = true;
    boolean locked = false;
    try {
      String name = test.getDisplayName();
      WebtoolLockWatcher watcher = null;
      if (App.getApp() != null) {
        watcher = (WebtoolLockWatcher) App.getApp().getLockWatcher(name);
        // The app lock is taken only if nobody holds it, and only a lock taken here is released. A
        // run nested inside an existing lock leaves that lock alone.
        if (!App.isAppLocked()) {
          App.getApp().lock(new Lock(name, watcher));
          locked = true;
        }
      }
      executor = new TestExecutor(test, thePanel, watcher, options, executionListeners);
      executor.dataSourceException = refreshException;
      if ((options != null) && (options.getRegressionOptions().getCreateRegression())) {
        RegressionOptions regOptions = options.getRegressionOptions();
        boolean success = test.createRegressionControl(executor, regOptions, flags);
        if (test instanceof ToolTest) {
          // Counts are kept only for a single ToolTest. Suite results are tallied through the
          // TestSummary that is handed in with setTestSummary during the run.
          executor.testsRan++;
          if (success) {
            executor.showMessage(STR_SUCCESSFULLY_UPDATED_CONTROL);
          }else {
            executor.testsFailed++;
            executor.showMessage(STR_FAILED_UPDATE_CONTROL);
          }
        }
      } else {
        // A disabled or not-ready test runs nothing, and the method still returns true.
        if (test.isEnabled() && test.isReady()) {
          boolean success = test.run(group, executor, flags);
          if (executor.testSummary != null) {
            executor.testSummary.tallyResults();
          }else {
            Logger.getLogger().error("testSummary in executor is null: " + executor);
          }
          if (test instanceof ToolTest) {
            executor.testsRan++;
            if (success) {
              executor.showMessage(STR_TEST_SUCCEEDED);
            }else {
              executor.testsFailed++;
              executor.showMessage(STR_TEST_FAILED);
            }
          }
        }
      }
      canceled = false;
    }finally {
      // Clear all connections in the connection pool
      ConnectionPoolCompositeManager.purgeConnectionPool();
      
      // Reset any interruption before calling App.unlock
      Thread.interrupted();
      if (locked) {
        App.getApp().unlock();
      }
      Pinger.interruptPinger();
      if (executor != null) {
        // The summary may never have been set if the run failed early, so endExecution is guarded.
        if (executor.testSummary != null) {
          executor.testSummary.endExecution();
        }
        if (executor.swingTimer != null) {
          // Stopping the timer ends the time-based progress ticks for a single test.
          executor.swingTimer.stop();
        }
      }
    }
    return !canceled;
  }

  /**
   * Processes the first length nodes; length must not exceed node.length. Each user object must be
   * a Test. Unlike run(), this requires App.getApp() to be non-null.
   */
  public static boolean createRegressionTests(TestTreeNode[] node, TestTreePanel thePanel, int length, RegressionOptions regOptions) throws IOException
  {
    int flags = 0x01 | 0x04;
    TestExecutor executor = null;
    boolean canceled = true;
    boolean locked = false;
    try {
      for (int j = 0; j < length; j++) {
        Object obj = node[j].getUserObject();
        Test theTest = (Test) obj;
        String name = theTest.getDisplayName();

        WebtoolLockWatcher watcher = (WebtoolLockWatcher) App.getApp().getLockWatcher(name);
        // Only the first node normally takes the lock. Later nodes see the app already locked and
        // reuse that lock.
        if (!App.isAppLocked()) {
          App.getApp().lock(new Lock(name, watcher));
          locked = true;
        }
        // A fresh executor is created for each node. Only the last one is seen by the finally
        // block.
        executor = new TestExecutor(theTest, thePanel, watcher, null, null);
        boolean success = theTest.createRegressionControl(executor, regOptions, flags);
        if (theTest instanceof ToolTest) {
          executor.testsRan++;
          if (success) {
            executor.showMessage(STR_SUCCESSFULLY_UPDATED_CONTROL);
          }else {
            executor.testsFailed++;
            executor.showMessage(STR_FAILED_UPDATE_CONTROL);
          }
        }
      }
      canceled = false;
    } catch (InterruptedException e) {
      // Interrupted: the run counts as canceled
    } finally {
      // Reset any interruption before calling App.unlock
      Thread.interrupted();
      if (locked) {
        App.getApp().unlock();
      }
      Pinger.interruptPinger();
      if (executor != null && executor.swingTimer != null) {
        executor.swingTimer.stop();
      }
    }
    return !canceled;
  }

  TestNameOptions getTestNameOptions()
  {
    return testNameOptions;
  }

  DataSourceRowOptions getDataSourceRowOptions()
  {
    return dataSourceRowOptions;
  }

  ReportWriterSummary getReportWriterSummary()
  {
    return reportWriterSummary;
  }

  BrowserOptions getBrowserOptions()
  {
    return browserOptions;
  }

  SecurityOptions getSecurityOptions() 
  {
    return securityOptions;
  }

  DataSourceException getDataSourceException()
  {
    return dataSourceException;
  }
  
  /**
   * Returns true if regression control is currently being created.
   * The value is specific to the current Thread.
   */
  boolean getCreatingRegressionControl()
  {
    boolean ret = false;
    Boolean bool = _creatingRegressionControl.get();
    if (bool != null) {
      ret = bool;
    }
    return ret;
  }

  /**
   * Set if in creating regression control mode or not.
   * The value is specific to the current Thread.
   */
  void setCreatingRegressionControl(boolean creatingRegressionControl)
  {
    _creatingRegressionControl.set(creatingRegressionControl ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * The specific test at which the current running should start. This is used when a whole suite is currently
   * running and the suite has been interrupted, and now needs to continue from as specific location. If
   * an initial test is not explicitly set, null is returned.
   * @return a starting test or null to run from the begininng.
   */
  public Test getStartingTest()
  {
    return startingTest;
  }
  
  /**
   * Perform the writing of any necessary test execution reports.
   * @param suite the suite that was executed from which the report is being generated, possibly the
   *          root of a single test case.
   * @param cliOptions the cli options given for this report
   * @param reportSummary the common report summary
   * @param monitor if a monitor is available, it can be passed in
   */
  public static void report(TestSuite suite, CliOptions cliOptions, ReportWriterSummary reportSummary, 
                            IParasoftProgressMonitor monitor)
  {
    // Write report regardless of test management.
    ReportWriter.writeReport(cliOptions, suite, reportSummary);
    // Submit test management
    TestManagementOptions testManagementOptions = cliOptions.getTestManagementOptions();
    // Explicit test management options take precedence. Without them, the registry preference
    // alone decides whether results are submitted.
    if (testManagementOptions != null) {
      testManagementOptions.report(suite, monitor);
    } else {
        // Send results to the registry
      SOARegistryPreferenceProvider prefs = AppPreferenceProvider.getSOARegistryPreferenceProvider();
      if (prefs.getSendResultsToCentraSite()) {
        testManagementOptions = new TestManagementOptions(4);
        testManagementOptions.report(suite, monitor);
      }
    }
  }

  /**
   * Set the test summary to be used by this test executor.
   *
   */
  public void setTestSummary(TestSummary testSummary) 
  {
    this.testSummary = testSummary;
  }

  /**
   * Get the test execution listeners for this executor
   * @return never null, but might be given an empty Vector
   */
  public Vector<TestExecutionListener> getExecutionListener()
  {
    // Note, at present empty Vectors will be given if pass in a null vector when creating this executor
    if (testExecutionListeners == null) {
      testExecutionListeners = new Vector<TestExecutionListener>();
    }
    return testExecutionListeners;
  }
  
  /**
   * If this executor is currently creating regression control tests, this gets the controller.
   * @return the regression controller that might be currently be used, otherwise null.
   */
  public AbstractRegressionControlCreator getRegressionControlCreator() {
    return regressionControlCreator;
  }

  /**
   * Set the current regression controller when creating.
   * @param regressionControlCreator the controller now used.
   */
  public void setRegressionControlCreator(AbstractRegressionControlCreator regressionControlCreator) {
    this.regressionControlCreator = regressionControlCreator;
  }
  
  /**
   * Returns whether this execution is recording.
   */
  public boolean isRecording() 
  {
    return isRecording;
  }
  
  /**
   * Returns whether the security options ask for attacks to be performed.
   */
  public boolean isPenTesting()
  {
    // Without security options, no attacks are performed.
    boolean ret = false;
    if (securityOptions != null) {
      ret = securityOptions.getPerformAttacks();
    }
    return ret;
  }
  
  /**
   * Returns whether all traffic should be captured.
   */
  public boolean getCaptureAllTraffic() 
  {
    return captureAllTraffic;
  }
  
  /**
   * Returns the collection governor used
   */
  public DataCollectionGovernor getCollectionGovernor() {
    return collectionGovernor;    
  }
}
