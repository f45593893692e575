package webtool.wizard;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Supplies the rule enforcer tools installed in the application, through the wizard plug-in.
 */
public class DefaultRuleEnforcerProvider implements RuleEnforcerProvider {

    public Enumeration<RuleEnforcer> getRuleEnforcers() {
        WizardPlugIn plugIn = WizardPlugIn.getWizardPlugIn();
        if (plugIn == null) {
            return new Vector<RuleEnforcer>().elements();
        }
        return plugIn.getRuleEnforcers();
    }
}
