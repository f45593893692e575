package webtool.wizard;

import wizard.rule.RuleComponent;

/**
 * Base of the clients a rule is compiled into: each client tests nodes for one component of the
 * rule, within the rule's context.
 */
public abstract class EnforcerClient {

    protected RuleComponent component;
    protected RuleCreator creator;
    protected RuleContext context;
    /** The client of the parent component, or null at the top. */
    protected ParentClient parentDispatcher;

    protected EnforcerClient(RuleComponent component, RuleCreator creator) {
        this.component = component;
        this.creator = creator;
        this.context = creator != null ? creator.getRuleContext() : null;
    }

    public RuleComponent getComponent() {
        return component;
    }

    public RuleContext getRuleContext() {
        return context;
    }

    /**
     * Tests the node (whatever the parent passes: a node, a value, a provider) and fires the
     * children when it holds.
     */
    public abstract boolean acceptIgnoringTriggers(Object node) throws InterruptedException;

    /** Runs the client over a whole input. */
    public void visit(Object data) throws InterruptedException {
        acceptIgnoringTriggers(data);
    }

    /** Forgets what was collected for the previous input. */
    public void reset() {
    }

    /** Reports what was collected over the whole input. */
    public void doCollectors() throws InterruptedException {
    }

    /** Debug print. */
    public void print() {
        System.out.println(getClass().getName() + ": " + component);
    }
}
