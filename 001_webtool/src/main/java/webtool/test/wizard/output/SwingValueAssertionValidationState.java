/*
 * Value-assertion step for Swing tool tests: executing hands the assertion to createAssertor,
 * which adds it to the tool's XML assertion tool as an undoable command.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.Assertion;

public class SwingValueAssertionValidationState extends AbstractValueAssertionValidationState {
    public SwingValueAssertionValidationState(WizardModelState previousState, ToolTestValidationWizardContext context) {
        super(previousState, context);
    }

    protected void doExecute(Assertion assertion) {
        ParameterRegressionWizard.createAssertor(assertion, context);
    }

}
