package webtool.wizard.gui;

/**
 * Test that runs a rule enforcer tool.
 */
public class RuleEnforcerToolTest {
}
