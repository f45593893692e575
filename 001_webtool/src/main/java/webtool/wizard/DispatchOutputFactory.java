/*
 * Supplies outputs under the name "dispatch". Each output, when used, passes its text, line,
 * column and the current usable to the other enforcers of the same rule enforcer tool. Only
 * enforcers that check embedded code and have enabled rules receive it.
 */
package webtool.wizard;

import java.util.Iterator;

import wizard.rule.OutputComponent;

/**
 * Outputs named "dispatch" hand their text, as embedded code, to the other enforcers of the same
 * tool that check embedded code.
 */
public class DispatchOutputFactory implements WizardOutputFactory {

    private static final String NL_DISPATCH = "dispatch";

    public String getWizardOutputFactoryName() {
        return NL_DISPATCH;
    }

    public WizardOutput createWizardOutput(final GenericEnforcer enforcer, OutputComponent oc) {
        return new WizardOutput() {
            public void useOutput(Object node, int line, int column, String text) throws InterruptedException {
                // A GenericEnforcer that belongs to no tool has no other enforcers to dispatch to.
                RuleEnforcer tool = enforcer.enforcer;
                if (tool == null) {
                    return;
                }
                for (Iterator<GenericEnforcer> it = tool.enforcers(); it.hasNext(); ) {
                    GenericEnforcer other = it.next();
                    // Excluding the sending enforcer keeps an output from feeding its text back
                    // into its own enforcer.
                    if (other != enforcer && other instanceof DispatchEnforcer && other.hasEnabledRules()) {
                        ((DispatchEnforcer)other).dispatchApply(enforcer.currUsable(), line, column, text);
                    }
                }
            }
        };
    }
}
