package webtool.loadtest;

import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.tool.Tool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.socket.Transmitter;
import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.TestSuiteObserver;
import webtool.test.ToolTest;

/**
 * The virtual user of a load test made from a test suite: it runs the tests of the suite the load
 * test configuration belongs to (the master test), as the test suite runnable does. It also knows
 * which tools of those tests cannot be shared by virtual users running at the same time.
 */
public class LoadTestRunnable extends SoatestRunnable implements TestSuiteObserver
{
  private static final int EVENT_START = 0;
  private static final int EVENT_END = 1;

  /** One permit per tool that must not run concurrently; shared by all copies of this runnable. */
  private Map<Tool, Semaphore> locks = new HashMap<Tool, Semaphore>();

  private Test masterTest;

  private Vector<Test> tests = new Vector<Test>();

  /** The tools that virtual users must not run at the same time. */
  public Vector<Tool> syncObjects = new Vector<Tool>();

  public LoadTestRunnable()
  {
    super();
  }

  /**
   * @return the test whose load test configuration this runnable belongs to
   */
  public Test getMasterTest()
  {
    return masterTest;
  }

  public void setMasterTest(Test test)
  {
    masterTest = test;
    tests.clear();
    if (test instanceof TestSuite) {
      setRootSuite((TestSuite)test);
    }
  }

  /**
   * Reads the tests to run from the master test: the tests of the master suite, or the master
   * test itself when it is not a suite.
   */
  public void loadTests()
  {
    Vector<Test> loaded = new Vector<Test>();
    if (masterTest instanceof TestSuite) {
      loaded.addAll(((TestSuite)masterTest).getTests());
    } else if (masterTest != null) {
      loaded.add(masterTest);
    }
    tests = loaded;
  }

  /**
   * @return the tests to run, as last loaded
   */
  public Iterator<Test> getTests()
  {
    return new Vector<Test>(tests).iterator();
  }

  /**
   * A tool that holds a connection of its own (a socket transmitter) cannot be run by several
   * virtual users at once.
   * @return true if virtual users may run the tool at the same time
   */
  public boolean isConcurrent(Tool tool)
  {
    return !(tool instanceof Transmitter);
  }

  public SimRunnable prototype()
  {
    LoadTestRunnable runnable = (LoadTestRunnable)super.prototype();
    runnable.masterTest = masterTest;
    runnable.tests = new Vector<Test>(tests);
    runnable.syncObjects = syncObjects;
    runnable.locks = locks;
    return runnable;
  }

  /**
   * A tool test whose tool must not run concurrently takes the tool's permit when it starts and
   * gives it back when it ends, so that virtual users run it one at a time.
   */
  public void testSuiteEvent(Test test, int eventType, TestBatchContext context)
  {
    if (!(test instanceof ToolTest)) {
      return;
    }
    Tool tool = ((ToolTest)test).getTool();
    if (tool == null || !syncObjects.contains(tool)) {
      return;
    }
    Semaphore lock;
    synchronized (locks) {
      lock = locks.get(tool);
      if (lock == null) {
        lock = new Semaphore(1);
        locks.put(tool, lock);
      }
    }
    if (eventType == EVENT_START) {
      lock.acquireUninterruptibly();
    } else if (eventType == EVENT_END) {
      lock.release();
    }
  }
}
