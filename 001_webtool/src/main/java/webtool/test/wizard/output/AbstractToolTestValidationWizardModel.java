/*
 * Builds a wizard whose one root page is created by the subclass's initValidationWizardState,
 * which must assign validationWizardState.
 */
package webtool.test.wizard.output;

import java.util.Vector;

public abstract class AbstractToolTestValidationWizardModel extends AbstractValidationWizardModel {

  protected AbstractValidationWizardState validationWizardState;

  public AbstractToolTestValidationWizardModel(ToolTestValidationWizardContext context) {
    super(context);

    Vector v = new Vector();
    // Must run before the page is added to the list, since it is what fills validationWizardState.
    initValidationWizardState();
    v.add(validationWizardState);

    initialize(v);
  }
}
