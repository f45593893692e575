package webtool.loadtest;

import webtool.test.Test;

/**
 * A test as a load test runs it: the test and how its tools run (concurrently or one after the
 * other). Preparing the test for a load test switches it to synchronous mode (0) when one of its
 * tools cannot run concurrently.
 */
public class TestWrapper
{
  /** Tools of the test run one after the other. */
  public static final int SYNCHRONOUS = 0;

  /** Tools of the test may run concurrently. */
  public static final int CONCURRENT = 1;

  private final Test test;

  /** How the tools of the test run: SYNCHRONOUS or CONCURRENT. */
  int concurrencyMode = CONCURRENT;

  public TestWrapper(Test test)
  {
    this.test = test;
  }

  public Test getTest()
  {
    return test;
  }

  public int getConcurrencyMode()
  {
    return concurrencyMode;
  }

  public boolean isConcurrent()
  {
    return concurrencyMode != SYNCHRONOUS;
  }
}
