package webtool.wizard.gui;

/**
 * Control of the rule enforcer tool.
 */
public class RuleEnforcerToolControl {
}
