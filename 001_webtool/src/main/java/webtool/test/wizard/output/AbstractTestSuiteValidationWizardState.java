/*
 * Serves as the first page of test-suite validation. Its only branch is the diff step the subclass
 * builds from the context. It has fixed label, description and icon, and it has no previous state.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.BranchingWizardModelState;

public abstract class AbstractTestSuiteValidationWizardState extends BranchingWizardModelState {

  private static final String STR_NAME = ValidationWizardConstants.get("output.wizard.state.name");

  private static final String STR_DESCRIPTION = ValidationWizardConstants.get("output.wizard.state.description");

  /** The name of the icon */
  private static final String NL_ICON_NAME = "ValidateResponse";

  public AbstractTestSuiteValidationWizardState(AbstractValidationWizardContext context) {
    // Called while this constructor is still running, before any subclass fields are set, so
    // implementations should build the step from the context argument alone.
    nextStates.add(createDiffWizardState(context));

    setIconName(NL_ICON_NAME);
  }

  /**
   * A "template" method for making the model generic without using any
   * Java-style templatity.
   */
  protected abstract AbstractTestSuiteDiffWizardState createDiffWizardState(AbstractValidationWizardContext context);

  public String getName() {
    return STR_NAME;
  }

  public String getDescription() {
    return STR_DESCRIPTION;
  }
}
