package webtool.wizard;

import wizard.rule.Rule;

/**
 * The compiled rules of a GenericEnforcer, index for index with its rules, and the rule being
 * enforced on this thread.
 */
public class Enforcement {

    private SingleEnforcer[] enforcers;
    private final ThreadLocal<Rule> currentRule = new ThreadLocal<Rule>();

    public Enforcement(SingleEnforcer[] enforcers) {
        this.enforcers = enforcers;
    }

    public synchronized SingleEnforcer[] getEnforcers() {
        return enforcers;
    }

    public synchronized void setEnforcers(SingleEnforcer[] enforcers) {
        this.enforcers = enforcers;
    }

    public Rule getCurrentRule() {
        return currentRule.get();
    }

    public void setCurrentRule(Rule rule) {
        currentRule.set(rule);
    }
}
