/*
 * Treats a single tool test as already having a regression control exactly when it has a direct
 * regression control. Any other test type counts as having none.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;

import webtool.test.Test;
import webtool.test.ToolTest;
import webtool.test.ToolTestUtil;

public abstract class AbstractToolTestDiffWizardState extends AbstractDiffWizardState {

  protected AbstractToolTestDiffWizardState(WizardModelState previousState,
                                            ToolTestValidationWizardContext context) {
    super(previousState, context);
  }

  /**
   * Final, because the base constructor calls it before subclass construction finishes.
   */
  protected final boolean isExistingDiff() {
    boolean ret = false;
    Test test = context.getTest();

    if ((test instanceof ToolTest)) {
      ret = ToolTestUtil.hasDirectRegressionControl((ToolTest)test);
    }

    return ret;
  }
}
