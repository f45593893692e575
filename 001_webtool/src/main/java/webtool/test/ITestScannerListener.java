package webtool.test;

/**
 * TestScanners fire these events.
 */
public interface ITestScannerListener {
  /**
   * Called before scanning begins
   */
  public void setup();
 
  /**
   * Called when a scanner enters a suite
   * No guarantees are made about whether begin() or enterSuite() will be called first
   * @param s Suite to enter into 
   */
  public void enterSuite(TestSuite s);
  
  /**
   * Called before a scanner hits a test. 
   * No guarantees are made about whether begin() or enterSuite() will be called first
   * @param t Test to examine
   */
  public void begin(Test t);
  
  /**
   * Called after a scanner moves from the current test to the next
   * If the test returns false, it was not included. Included if true.
   */
  public void end(Test t, boolean included);
  
  /**
   * Tears the scanner down. This is the final call in the setup.
   */
  public void tearDown();
  
}
