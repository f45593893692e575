/*
 * Holds counts and identity for a test, read from the attributes of a DOM node. One constructor
 * reads the summary attributes filesTested, numPagesWithErrors and numTests. The other reads one
 * test's status, name, ran, failure and broken, then walks the TestSuiteParams chain to build a
 * comma-joined suite path and find the project name. Numeric attributes that are missing or
 * unparseable leave or set 0.
 */
package webtool.test.report;

import com.ellelia.util.AppLogger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TestParams {
  private static final String NL_ITEM_FILES_TESTED          = "filesTested";
  private static final String NL_ITEM_NUM_PAGES_WITH_ERRORS = "numPagesWithErrors";
  private static final String NL_ITEM_NUM_TESTS             = "numTests";
  private static final String NL_ITEM_STATUS                = "status";
  private static final String NL_ITEM_NAME                  = "name";
  private static final String NL_ITEM_RAN                   = "ran";
  private static final String NL_ITEM_FAILURE               = "failure";
  private static final String NL_ITEM_BROKEN                = "broken";
  private static final String NL_VALUE_SUCCESS              = "success";
  private static final String NL_NO_PROJECT_NAME            = "No Project";
  private static final String NL_NO_PROJECT_MESSAGE         = "Expected Project";

  private String name;
  private String projectName;
  private boolean status;
  private int ran;
  private int failure;
  private int broken;
  private int numMelriRixTests;
  private String testPath;

  public TestParams(Node testNode) {
    NamedNodeMap map  = testNode.getAttributes();
    Node attrNode = map.getNamedItem(NL_ITEM_FILES_TESTED);
    if (attrNode != null) {
      setRan(attrNode.getNodeValue());
    }
    attrNode = map.getNamedItem(NL_ITEM_NUM_PAGES_WITH_ERRORS);
    if (attrNode != null) {
      setFailure(attrNode.getNodeValue());
    }
    attrNode = map.getNamedItem(NL_ITEM_NUM_TESTS);
    if (attrNode != null) {
      setNumMelriRixTests(attrNode.getNodeValue());
    }
  }

  /**
   * status is true only when the attribute is exactly "success"; a missing attribute leaves it
   * false. When tsp has no parent, its own name seeds testPath, because analyzeParents adds no
   * name for a parentless suite.
   */
  public TestParams(TestSuiteParams tsp, Node testNode) {
    NamedNodeMap map  = testNode.getAttributes();
    Node attrNode = map.getNamedItem(NL_ITEM_STATUS);
    if (tsp.getParent() == null) {
      // use the test suite name as a default
      testPath = tsp.getTestSuiteName();
    }
    if (attrNode != null) {
      status = NL_VALUE_SUCCESS.equals(attrNode.getNodeValue());
    }
    attrNode = map.getNamedItem(NL_ITEM_NAME);
    if (attrNode != null) {
      name = attrNode.getNodeValue();
    }
    attrNode = map.getNamedItem(NL_ITEM_RAN);
    if (attrNode != null) {
      setRan(attrNode.getNodeValue());
    }
    attrNode = map.getNamedItem(NL_ITEM_FAILURE);
    if (attrNode != null) {
      setFailure(attrNode.getNodeValue());
    }
    attrNode = map.getNamedItem(NL_ITEM_BROKEN);
    if (attrNode != null) {
      setBroken(attrNode.getNodeValue());
    }

    analyzeParents(tsp);
  }

  /**
   * Prepends each suite name from tsp upward, stopping before the root, joined with ", ". For root
   * P above A above B, with tsp = B, the path becomes "B" and then "A, B". P is left out of the
   * path and is checked as the project. A root that is not a Project is logged and named "No
   * Project".
   */
  private void analyzeParents(TestSuiteParams tsp) {
    TestSuiteParams parent = tsp;
    while (parent.getParent() != null) {
      if (testPath == null) {
        testPath = parent.getTestSuiteName();
      }
      else {
        testPath = parent.getTestSuiteName() + ", " + testPath;
      }
      parent = parent.getParent();
    }
    if (parent instanceof Project) {
      projectName = ((Project)parent).getProjectName();
    }
    else {
      AppLogger.firewall(NL_NO_PROJECT_MESSAGE);
      projectName = NL_NO_PROJECT_NAME;
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public int getRan() {
    return ran;
  }

  /**
   * Null or non-numeric text sets 0, since parseInt throws NumberFormatException for both.
   */
  public void setRan(String ranString) {
    int ran = 0;
    try {
      ran = Integer.parseInt(ranString);
    }
    catch (NumberFormatException e) {
      // Do nothing
    }
    setRan(ran);
  }

  public void setRan(int ran) {
    this.ran = ran;
  }

  public void setFailure(String failureString) {
    int failure = 0;
    try {
      failure = Integer.parseInt(failureString);
    }
    catch (NumberFormatException e) {
      // Do nothing
    }
    setFailure(failure);
  }

  public void setFailure(int failure) {
    this.failure = failure;
  }

  public void setBroken(String brokenString) {
    int broken = 0;
    try {
      broken = Integer.parseInt(brokenString);
    }
    catch (NumberFormatException e) {
      // Do nothing
    }
    setBroken(broken);
  }

  public void setBroken(int broken) {
    this.broken = broken;
  }

  public int getBroken(){
    return broken;
  }

  /**
   * Not clamped: a failure count above ran gives a negative result, e.g. ran 5 with failure 7
   * gives -2.
   */
  public int getSucceeded() {
    return ran - failure;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getTestPath() {
    return testPath;
  }

  /**
   * Unlike the other string setters, bad input keeps the earlier value instead of setting 0.
   */
  public void setNumMelriRixTests(String numTests) {
    try {
      numMelriRixTests = Integer.parseInt(numTests);
    }
    catch (NumberFormatException e) {
      // Do nothing
    }
  }

  public int getNumMelriRixTests() {
    return numMelriRixTests;
  }
}
