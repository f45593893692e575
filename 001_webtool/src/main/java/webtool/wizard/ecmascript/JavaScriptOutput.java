/*
 * Passes an output's text, line and column to the ECMAScript enforcer's dispatchApply, along with
 * that enforcer's current input; it does nothing when the enforcer is not a DispatchEnforcer, null
 * included.
 */
package webtool.wizard.ecmascript;

import webtool.wizard.DispatchEnforcer;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.WizardOutput;

/**
 * Checks text as embedded JavaScript with the tool's ECMAScript enforcer.
 */
public class JavaScriptOutput implements WizardOutput {

    private final GenericEnforcer enforcer;

    public JavaScriptOutput(GenericEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    public void useOutput(Object node, int line, int column, String text) throws InterruptedException {
        if (enforcer instanceof DispatchEnforcer) {
            ((DispatchEnforcer)enforcer).dispatchApply(enforcer.currUsable(), line, column, text);
        }
    }
}
