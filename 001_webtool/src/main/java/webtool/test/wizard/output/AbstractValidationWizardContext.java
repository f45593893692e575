/*
 * Holds the test under validation and one regression options object, which the wizard states read
 * and change through the model. Subclasses set test; the options start with both constructor
 * arguments at -1 until a state sets the type.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardContext;

import webtool.diff.RegressionOptions;
import webtool.test.Test;

public class AbstractValidationWizardContext extends WizardContext {

  protected Test test;
  private RegressionOptions regOptions = new RegressionOptions(-1,
                                                               -1);

  protected AbstractValidationWizardContext() {
  }

  public RegressionOptions getRegressionOptions() {
    return regOptions;
  }

  public Test getTest() {
    return test;
  }

}
