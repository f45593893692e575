package webtool.test;

/**
 * Iterators over testes in the suite according to the filter criteria
 */
public interface ITestScanner {
  
  /**
   * Whether this test belongs to the hierarchy defined by the scanner
   * @param t Test to check for
   */
  public boolean accepts(Test t);
  
  /**
   * Recursively scan through a potentially composite object, testing each member for whether it should be included in the result. 
   * If an entire composite test is included, children are not tested.
   * @param t Test (usually test suite) to include if the scanner's criteria is met. 
   * Otherwise, it will check children of the guarded object for inclusion.
   * @return true if the object is included
   * @throws InterruptedException Interrupted while checking a test in order to implement "wait" functionality for resource locking.
   */
  public boolean scan(Test t) throws InterruptedException;

}
