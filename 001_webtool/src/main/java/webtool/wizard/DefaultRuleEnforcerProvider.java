package webtool.wizard;

/**
 * Supplies the rule enforcer tools installed in the application.
 */
public class DefaultRuleEnforcerProvider implements RuleEnforcerProvider {
}
