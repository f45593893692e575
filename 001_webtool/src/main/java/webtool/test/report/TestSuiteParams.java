/*
 * Links a test suite node to its enclosing suite, forming the chain that TestParams walks to build
 * paths and find the project.
 */
package webtool.test.report;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TestSuiteParams {
  private static final String NL_NAME   = "name";

  private TestSuiteParams parent;
  protected String testSuiteName;

  /**
   * A missing name attribute leaves testSuiteName null; parent is null for the root.
   */
  public TestSuiteParams(TestSuiteParams parent, Node tsNode) {
    this.parent = parent;
    NamedNodeMap map  = tsNode.getAttributes();
    Node attrNode = map.getNamedItem(NL_NAME);
    if (attrNode != null) {
      testSuiteName = attrNode.getNodeValue();
    }
  }

  public String getTestSuiteName() {
    return testSuiteName;
  }

  public TestSuiteParams getParent() {
    return parent;
  }
}
