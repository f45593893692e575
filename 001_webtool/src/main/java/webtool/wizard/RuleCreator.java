package webtool.wizard;

import wizard.rule.RuleComponent;

/**
 * Turns the components of a rule into clients, within the context of the rule being compiled.
 */
public abstract class RuleCreator {

    protected GenericEnforcer enforcer;
    protected RuleContext ruleContext;

    protected RuleCreator(GenericEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    public GenericEnforcer getEnforcer() {
        return enforcer;
    }

    /** The context of the rule being compiled. */
    public RuleContext getRuleContext() {
        return ruleContext;
    }

    /** The client for one component, or null when the component needs none. */
    public abstract EnforcerClient createClient(RuleComponent component);
}
