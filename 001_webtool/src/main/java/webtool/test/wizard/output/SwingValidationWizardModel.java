/*
 * Wizard model for a Swing tool test: it wraps the test in a ToolTestValidationWizardContext and
 * builds SwingValidationWizardState from that context.
 */
package webtool.test.wizard.output;

import webtool.test.ToolTest;

public class SwingValidationWizardModel
        extends AbstractToolTestValidationWizardModel {

    public SwingValidationWizardModel(ToolTest toolTest) {
        super(new ToolTestValidationWizardContext(toolTest));
    }

    protected void initValidationWizardState() {
        validationWizardState = new SwingValidationWizardState((ToolTestValidationWizardContext) wizardContext);
    }
}
