package webtool.test.logic;

import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import webtool.test.TestSuite;

/**
 * Panel showing a tree of the test suite logic and the test logics,
 * with the controls of the selected item beside it.
 */
public class TestLogicDependencyPanel extends JPanel {

  /**
   * the test suite whose logic is edited
   */
  private TestSuite testSuite;

  /**
   * holds a control for each test logic of the test suite;
   * each key is the test name, and the values are the TestLogicControls
   */
  private HashMap<String, TestLogicControl> testLogicControls;

  /**
   * control to display/apply modification to the logic of a testsuite
   */
  private TestSuiteLogicControl tsLogicControl;

  private JSplitPane splitPane; // Used to split tree test logic and logic option panel
  private JScrollPane leftSPane;

  private final static int MINIMUM_LEFT_WIDTH = 100;


  private TestLogicTreePanel testLogicTreePanel;
  private TestSuiteLogic testSuiteLogic;

  public TestLogicDependencyPanel(TestSuite testSuite) {
    super(new BorderLayout());
    this.testSuite = testSuite;


    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
    // getTestSuiteLogic caches its result, so the control and the tree share one TestSuiteLogic,
    // which apply() later stores on the suite.
    tsLogicControl = new TestSuiteLogicControl(getTestSuiteLogic(testSuite));

    testLogicTreePanel = new TestLogicTreePanel(TestLogicTreeNode.createRootNode(testSuite,
      getTestSuiteLogic(testSuite)), this);
    testLogicTreePanel.getTree().setSelectionRow(0);

    // The preferred height is fixed at 300. The minimum of 100 by 100 keeps the divider from
    // squeezing the tree below that.
    leftSPane = new JScrollPane(testLogicTreePanel) {
      public Dimension getPreferredSize() {
        return new Dimension(super.getPreferredSize().width, 300);
      }

      public Dimension getMinimumSize() {
        return new Dimension(MINIMUM_LEFT_WIDTH, MINIMUM_LEFT_WIDTH);
      }

    };

    splitPane.setLeftComponent(leftSPane);
    // The right side keeps a fixed preferred and minimum height of 250, whatever the control's own
    // width.
    splitPane.setRightComponent(new JScrollPane(tsLogicControl) {

      public Dimension getPreferredSize() {
        return new Dimension(super.getPreferredSize().width, 250);
      }

      public Dimension getMinimumSize() {
        return new Dimension(super.getMinimumSize().width, 250);

      }
    });

    add(splitPane);

    // One control is built per test up front, keyed by test name. Tests with equal names share one
    // key, and the last one wins.
    Vector<TestLogic> testLogics = testSuite.getAllTestLogics();
    testLogicControls = new HashMap<String, TestLogicControl>();

    TestLogicControl control;
    TestLogic tl;

    Iterator it = testLogics.iterator();
    while (it.hasNext()) {
      tl = (TestLogic) it.next();
      control = tl.createControl();
      testLogicControls.put(tl.getTestName(), control);
    }

  }

  /**
   * Uses the suite's logic when present, otherwise a new one that is attached to the suite only in
   * apply().
   */
  private TestSuiteLogic getTestSuiteLogic(TestSuite testSuite) {
    if (testSuiteLogic == null) {
      testSuiteLogic = testSuite.getTestSuiteLogic();
      if (testSuiteLogic == null) {
        testSuiteLogic = new TestSuiteLogic(testSuite);
      }
    }

    return testSuiteLogic;
  }

  /**
   * if the selected node in the jtree is a test, then display the test logic for this
   * test.
   * if the selected node in the jtree is a TestSuiteLogic, then display a panel for the
   * logic for this testsuite.
   */
  public void update() {

    TestLogicControl tlc;
    TestLogicTreeNode node = testLogicTreePanel.getSelectedNode();
    Object obj = null;

    if (node == null) {
      obj = null;
    }
    else {
      obj = ((TestLogicTreeNode) node).getUserObject();
    }

    if (obj instanceof TestSuiteLogic) {
      splitPane.setRightComponent(tsLogicControl);
    }
    else if (obj instanceof TestLogic) {
      // The control is found by test name, the same key used when the map was built.
      tlc = (TestLogicControl) testLogicControls.get(((TestLogic) obj).
        getTestName());

      if (tlc == null) {
        AppLogger.firewall("not working tlc == null, unable to find test in HashMap");
      }
      splitPane.setRightComponent(tlc);
    }

    else {
      // No selection, or an unknown node type, shows an empty label.
      splitPane.setRightComponent(new JLabel());
    }

    // Needed after swapping the split pane's right component so the new one is laid out and drawn.
    revalidate();
    repaint();
  }

  /**
   * refresh all the logic for all the depencies (test, testSuitelogic ...)
   */
  public void refresh() {

    tsLogicControl.refresh();

    if (testLogicControls != null) {
      TestLogicControl tlc;
      Iterator<TestLogicControl> it = testLogicControls.values().iterator();
      while (it.hasNext()) {
        tlc = (TestLogicControl) it.next();
        tlc.refresh();
      }
    }

  }

  /**
   * apply all the change to all the dependencies (test, testSuiteLogic, ...)
   */
  public void apply() {

    // The suite control is applied first, then every test control, and last the suite logic is
    // stored on the suite.
    tsLogicControl.apply();

    if (testLogicControls != null) {
      TestLogicControl tlc;
      Iterator it = testLogicControls.values().iterator();
      while (it.hasNext()) {
        tlc = (TestLogicControl) it.next();
        tlc.apply();
      }
    }

    testSuite.setTestSuiteLogic(testSuiteLogic);
  }

  /**
   * Only the tree and the suite control follow the enabled state; the per-test controls are not
   * touched.
   */
  public void setEnabled(boolean enable) {
    testLogicTreePanel.setEnabled(enable);
    tsLogicControl.setEnabled(enable);
  }

}
