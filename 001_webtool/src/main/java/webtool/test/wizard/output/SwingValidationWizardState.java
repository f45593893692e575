/*
 * Top state of the Swing validation wizard. Its factory methods supply the Swing diff,
 * value-assertion and XML validator child states, and one hook decides whether the diff step is
 * offered.
 */
package webtool.test.wizard.output;

import webtool.test.ToolTest;
import webtool.test.ToolTestUtil;

public class SwingValidationWizardState
        extends AbstractValidationWizardState {


    public SwingValidationWizardState(ToolTestValidationWizardContext context) {
        super(context);
    }

    protected AbstractDiffWizardState createDiffWizardState(ToolTestValidationWizardContext context) {
        return new SwingDiffWizardState(this, context);
    }

    /**
     * The diff step is left out only when the tool test cannot create a regression control and
     * already has a direct one. Every other combination offers it.
     */
    protected boolean shouldAddDiffWizardState(ToolTest toolTest) {
        if (!toolTest.canCreateRegressionControl() && ToolTestUtil.hasDirectRegressionControl(toolTest)) {
            return false;
        }
        return true;
    }

    protected AbstractValueAssertionValidationState createValidationState(ToolTestValidationWizardContext context) {
        return new SwingValueAssertionValidationState(this, context);
    }

    protected AbstractXMLValidatorWizardState createValidatorWizardState(ToolTest toolTest) {
        return new SwingXMLValidatorWizardState(this, toolTest);
    }
}
