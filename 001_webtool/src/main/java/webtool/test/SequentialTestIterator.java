package webtool.test;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class iterates sequentally through all the enabled ToolTest objects recursivelly aggregated in the
 * top TestSuite.
 * 
 */
public class SequentialTestIterator
{
  /**
   * Iterator over all the ToolTest objects to be iterated.
   */
  private Iterator _iterator;

  public SequentialTestIterator(TestSuite topTestSuite) {
    Vector container = new Vector();
    // A null suite gives an empty iteration.
    if (topTestSuite != null) {
      addTest(topTestSuite, container);
    }
    // The list is built once here, so later changes to the suite are not seen.
    this._iterator = container.iterator();
  }

  /**
   * Adds all the enabled ToolTest inside the specified TestSuite and recursively inside all the aggregated TestSuite.
   * 
   * @param testSuite TestSuite
   * @param container the container
   */
  private void addTest(TestSuite testSuite, Vector container) {
    List list = testSuite.getTests();

    if (list == null) {
      return;
    }

    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      Test test = (Test) iter.next();
      // Disabled ToolTests are skipped, and nested suites are flattened depth-first in list order;
      // other Test types are ignored.
      if (test instanceof ToolTest) {
        if (((ToolTest) test).isEnabled()) {
          container.add(test);
        }
      } else if (test instanceof TestSuite) {
        addTest((TestSuite) test, container);
      }
    }
  }

  public boolean hasNext() {
    return this._iterator.hasNext();
  }

  public Object next() {
    return this._iterator.next();
  }

}
