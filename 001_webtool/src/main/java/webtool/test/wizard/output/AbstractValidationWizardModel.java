/*
 * Base wizard model that stores the validation context, reports a fixed preferred size of 500 by
 * 550 and passes finishing on to the current state.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModel;

public abstract class AbstractValidationWizardModel extends WizardModel {

  private static final int WIZARD_HEIGHT = 550;

  private static final int WIZARD_WIDTH = 500;

  protected AbstractValidationWizardContext wizardContext;

  public AbstractValidationWizardModel(AbstractValidationWizardContext context) {
    wizardContext = context;
  }

  protected abstract void initValidationWizardState();

  protected AbstractValidationWizardContext getContext() {
    return wizardContext;
  }

  public final void finish() {
    // Whichever page is current when the user finishes decides what gets created, since its finish
    // runs that page's execute.
    currentState.finish();
  }

  public final int getPreferredHeight() {
    return WIZARD_HEIGHT;
  }

  public final int getPreferredWidth() {
    return WIZARD_WIDTH;
  }
}
