package webtool.wizard.gui;

import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.wizard.RuleEnforcer;

/**
 * A test of a suite that runs a rule enforcer tool over its input.
 */
public class RuleEnforcerToolTest extends ToolTest {

    public RuleEnforcerToolTest() {
        super();
    }

    public RuleEnforcerToolTest(RuleEnforcer tool, TestSuite parent) {
        super(tool, parent);
    }
}
