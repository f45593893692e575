package webtool.wizard.text;

import webtool.wizard.GenericEnforcer;
import webtool.wizard.WizardOutput;

/**
 * Checks text as embedded VBScript with the tool's VBScript enforcer, lines counted from where
 * the text starts.
 */
public class VBScriptOutput implements WizardOutput {

    private final GenericEnforcer enforcer;

    public VBScriptOutput(GenericEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    public void useOutput(Object node, int line, int column, String text) throws InterruptedException {
        if (!(enforcer instanceof TextEnforcer)) {
            return;
        }
        int oldOffset = enforcer.getOffset();
        enforcer.setOffset(line > 0 ? line - 1 : 0);
        try {
            ((TextEnforcer)enforcer).check(text);
        } finally {
            enforcer.setOffset(oldOffset);
        }
    }
}
