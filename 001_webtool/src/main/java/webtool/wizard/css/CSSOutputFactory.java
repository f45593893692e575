/*
 * Creates an output for each output component whose target is named CSS; each output gets the
 * tool's CSS enforcer, looked up by class, and not the enforcer that runs the rule.
 */
package webtool.wizard.css;

import webtool.wizard.GenericEnforcer;
import webtool.wizard.WizardOutput;
import webtool.wizard.WizardOutputFactory;
import wizard.rule.OutputComponent;

/**
 * Outputs named "CSS" check their text as embedded CSS.
 */
public class CSSOutputFactory implements WizardOutputFactory {

    private static final String NL_CSS = "CSS";

    public String getWizardOutputFactoryName() {
        return NL_CSS;
    }

    public WizardOutput createWizardOutput(GenericEnforcer enforcer, OutputComponent oc) {
        return new CSSOutput((GenericEnforcer)enforcer.getEnforcer(CSSEnforcer.class));
    }
}
