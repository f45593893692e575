/*
 * Creates an output for each output component whose target is named JavaScript; each output gets
 * the tool's ECMAScript enforcer, looked up by class, so the embedded text is checked by that
 * enforcer.
 */
package webtool.wizard.ecmascript;

import webtool.wizard.GenericEnforcer;
import webtool.wizard.WizardOutput;
import webtool.wizard.WizardOutputFactory;
import wizard.rule.OutputComponent;

/**
 * Outputs named "JavaScript" check their text as embedded JavaScript.
 */
public class JavaScriptOutputFactory implements WizardOutputFactory {

    private static final String NL_JAVASCRIPT = "JavaScript";

    public String getWizardOutputFactoryName() {
        return NL_JAVASCRIPT;
    }

    public WizardOutput createWizardOutput(GenericEnforcer enforcer, OutputComponent oc) {
        return new JavaScriptOutput((GenericEnforcer)enforcer.getEnforcer(ECMAScriptEnforcer.class));
    }
}
