/*
 * Wizard context holding a ToolTest in the inherited test field; getToolTest casts it back.
 */
package webtool.test.wizard.output;

import webtool.test.ToolTest;

public class ToolTestValidationWizardContext
        extends AbstractValidationWizardContext {

    public ToolTestValidationWizardContext(ToolTest toolTest) {
        this.test = toolTest;

    }

    public ToolTest getToolTest() {
        return (ToolTest) test;
    }

}
