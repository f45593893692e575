/*
 * Runs the setup tests of a tree of suite wrappers depth-first, and later runs their teardown
 * tests in reverse order. runSetUp walks the wrapper tree, skipping suites outside the profile,
 * runs each suite's enabled setup tests once and records the suite in setUpSuites. runTearDown
 * replays that list backwards. Both go through runtest, which drives one test's execution loop to
 * completion against a batch context shared by every test until clear resets it. Call runSetUp,
 * then runTearDown, then clear before reuse.
 */
package webtool.loadtest;

import com.ellelia.data.DataSourceException;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.ProfileRunnableMap;
import com.ellelia.simulator.api.ProfileRunnableMapProvider;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.component.soatest.SoatestTestSuiteWrapper;
import webtool.loadtest.sim.view.SetupTeardownProgress;
import webtool.report.loadtest.TestReport;
import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.execution.CompositeExecutionLoop;
import webtool.test.execution.ExecutionData;
import webtool.test.execution.ExecutionLoop;

/**
 * This class is responsible for running the SoaTest setup and teardown tests of the suites that belong to the
 * profile.
 */
public class SetupTeardownTestRunner
{
  /**
   * Set to true if we are running in "silent" mode
   */
  private static boolean silent = false;

  /**
   * Created lazily by the first test run and reused by every later setup and teardown test; null
   * again after clear.
   */
  protected TestBatchContext setUpContext;

  /**
   * Suites whose setup has started, in visit order. It also stops a suite that appears twice in
   * the tree from being set up twice. A suite is added before its setup tests run, so it is still
   * torn down if its setup fails.
   */
  protected Vector<TestSuite> setUpSuites = new Vector<TestSuite>();

  public void clear()
  {
    setUpSuites.clear();
    setUpContext = null;
  }

  /**
   * Returns true for a null root. Once a setup test fails, the remaining tests and child wrappers
   * are skipped and false is returned. Without a profile, every wrapper counts as belonging to it.
   */
  public boolean runSetUp(SoatestTestSuiteWrapper root, SetupTeardownProgress progressView, ProfileRunnableMapProvider profile)
  {
    if (root == null)
    {
      return true;
    }
    boolean success = true;
    boolean runsInProfile = true;
    if (profile != null)
    {
      ProfileRunnableMap map = profile.getProfileRunnableMap();
      runsInProfile = map.belongsToProfile(root);
    }

    TestSuite suite = root.getTestSuite();
    if (runsInProfile && !setUpSuites.contains(suite))
    {
      try
      {
        // A reset failure is only logged, so setup still proceeds.
        TestSuite.resetWritableDataSources(suite);
      }
      catch (DataSourceException dse)
      {
        AppLogger.logException(dse);
      }

      setUpSuites.add(suite);
      Iterator<Test> iter = suite.getSetUpTests();
      while (iter.hasNext() && success)
      {
        Test suTest = iter.next();
        if (suTest.isEnabled())
        {
          success = runtest(suTest, progressView, true);
        }
        else
        {
          success = true;
        }
      }
    }

    if (success)
    {
      // Children are visited only after a successful setup, even when this wrapper's own suite was
      // outside the profile. Runnables that are not suite wrappers are ignored.
      Iterator<?> innerTests = root.getProfileRunnables().iterator();
      while (innerTests.hasNext() && success)
      {
        Object next = innerTests.next();
        if (next instanceof SoatestTestSuiteWrapper)
        {
          success = runSetUp((SoatestTestSuiteWrapper)next, progressView, profile);
        }
      }
      return success;
    }

    return success;
  }

  /**
   * Executes the tearDown tests of the suites that were set up, in reverse order.
   */
  public void runTearDown(SetupTeardownProgress progressView)
  {
    // Walking backwards tears child suites down before their parents. Teardown results are
    // ignored, so one failing test does not stop the rest.
    for (int i = setUpSuites.size() - 1; i >= 0; i--)
    {
      TestSuite suite = (TestSuite)setUpSuites.elementAt(i);
      Iterator<Test> tdIter = suite.getTearDownTests();
      while (tdIter.hasNext())
      {
        Test tdTest = (Test)tdIter.next();
        if (tdTest.isEnabled())
        {
          runtest(tdTest, progressView, false);
        }
      }
    }
  }

  /**
   * Returns the execution data's success flag, or false if interrupted; in that case the progress
   * view never receives testCompleted.
   */
  protected boolean runtest(Test test, SetupTeardownProgress progressView, boolean setup)
  {
    boolean success = true;
    try
    {
      if (progressView != null)
      {
        progressView.testStarted(test);
      }

      if (setUpContext == null)
      {
        setUpContext = test.createTestBatchContext();
      }

      TestReport subReport = test.createReport();
      if (subReport != null)
      {
        subReport.getExecTime().newValue(-1L);
      }
      ExecutionData data = new ExecutionData(new ExecutionMode(), null, 0, setUpContext, null);
      ExecutionLoop executionLoop = test.createExecutionLoop(data);
      executionLoop = new CompositeExecutionLoop(executionLoop);

      // The loop body runs at least once, then repeats while canLoop reports more work.
      do
      {
        executionLoop.loop(null);
      }
      while (executionLoop.canLoop());

      success = data.isSuccess();

      String msg = null;
      Object[] msgArgs = {test.toString()};
      if (setup)
      {
        if (success)
        {
          msg = WebtoolConstants.get("setup.success.compound", msgArgs);
        }
        else
        {
          msg = WebtoolConstants.get("setup.failure.compound", msgArgs);
        }
      }
      else
      {
        if (success)
        {
          msg = WebtoolConstants.get("teardown.success.compound", msgArgs);
        }
        else
        {
          msg = WebtoolConstants.get("teardown.failure.compound", msgArgs);
        }
      }

      showMessage(msg);
      if (progressView != null)
      {
        progressView.testCompleted(success);
      }
    }
    catch (InterruptedException e)
    {
      AppLogger.logException(e);
      success = false;
    }
    return success;
  }

  protected void showMessage(String message)
  {

    // Without a console, messages go to standard output unless silent is set; with a console,
    // silent has no effect.
    if (WebtoolApp.getApp().getConsole() == null)
    {
      if (!silent)
      {
        System.out.println(message);
      }
    }
    else
    {
      AppLogger.showMessage(message);
    }
  }

  /**
   * Returns the silent state.
   * 
   * @return boolean
   */
  public static boolean getSilent()
  {
    return silent;
  }

  /**
   * Sets the silent state. If silent is true and there is no console, then no output is sent to System.out
   * 
   * @param state The silent state to set
   */
  public static void setSilent(boolean state)
  {
    silent = state;
  }

}
