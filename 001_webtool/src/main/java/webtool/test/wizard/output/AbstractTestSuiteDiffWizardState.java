/*
 * Treats a test suite as already having a regression control if any tool test anywhere in its tree
 * has a direct regression control. A depth-first search goes down through nested suites and stops
 * at the first hit. A test that is not a suite never counts as having one.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;

import java.util.Iterator;
import java.util.List;

import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.ToolTestUtil;

public abstract class AbstractTestSuiteDiffWizardState extends AbstractDiffWizardState {

  protected AbstractTestSuiteDiffWizardState(WizardModelState previousState, AbstractValidationWizardContext context) {
    super(previousState, context);
  }

  protected boolean isExistingDiff() {
    boolean ret = false;
    Test test = context.getTest();

    if (test instanceof TestSuite) {
      ret = isExistingDiff((TestSuite)test);
    }

    return ret;
  }

  /**
   * A null test list gives false. Members that are neither suites nor tool tests are skipped. For
   * example, suite A holding suite B, which holds a tool test with a control, returns true as the
   * search comes back up from B.
   */
  private boolean isExistingDiff(TestSuite testSuite) {
    boolean ret = false;
    List tests = testSuite.getTests();

    if (tests != null) {
      for (Iterator it = tests.iterator(); it.hasNext(); ) {
        Test test = (Test)it.next();

        if (test instanceof TestSuite) {
          if (isExistingDiff((TestSuite)test)) {
            ret = true;
            break;
          }
        }
        else if (test instanceof ToolTest) {
          if (ToolTestUtil.hasDirectRegressionControl((ToolTest)test)) {
            ret = true;
            break;
          }
        }
      }
    }

    return ret;
  }

}
