package webtool.loadtest;

import java.util.List;

import webtool.test.Test;
import webtool.test.TestSuite;

/**
 * Hands out the tests of a concurrent test suite to the virtual users of a load test: instead of
 * running all the suite's tests at once, each run of the suite by a virtual user takes the next
 * test in turn.
 */
public class VuTestManager
{
  private final TestSuite suite;

  private int next = 0;

  public VuTestManager(TestSuite suite)
  {
    this.suite = suite;
  }

  /**
   * @return the next test of the suite in turn, or null when the suite has none
   */
  public synchronized Test getTest()
  {
    List<Test> tests = suite.getTests();
    if (tests == null || tests.isEmpty()) {
      return null;
    }
    if (next >= tests.size()) {
      next = 0;
    }
    return tests.get(next++);
  }

  /**
   * Starts handing out from the first test again.
   */
  public synchronized void reset()
  {
    next = 0;
  }
}
