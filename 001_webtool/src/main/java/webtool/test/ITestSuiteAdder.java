package webtool.test;

/**
 * Implementers of this interface will take test suites. Tests themselves may be intercepted or trapped as desired
 */

public interface ITestSuiteAdder {
  /**
   * Called to add the given test suite. Implementations need not add the test suite.
   * @param testSuite Suite contents to add
   */
  public void addTestSuite(TestSuite testSuite);
}
