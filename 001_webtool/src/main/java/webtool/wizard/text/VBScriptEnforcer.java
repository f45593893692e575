package webtool.wizard.text;

import webtool.wizard.Engine;
import webtool.wizard.RuleEnforcer;

/**
 * The text enforcer of a VBScript dictionary; it also checks VBScript embedded in pages.
 */
public class VBScriptEnforcer extends TextEnforcer {

    private static final String NL_VBSCRIPT = "VBScript";

    public VBScriptEnforcer(Engine engine, RuleEnforcer enforcer) {
        super(engine, enforcer);
    }

    public String getName() {
        return NL_VBSCRIPT;
    }
}
