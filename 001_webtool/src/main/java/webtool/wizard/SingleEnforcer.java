/*
 * Wraps one EnforcerClient and forwards reset, search and the collector pass to it; FileEnforcer
 * calls them in that order for each rule.
 */
package webtool.wizard;

/**
 * Checks data against one compiled rule through the rule's top client.
 */
public class SingleEnforcer implements Enforcer {

    private final EnforcerClient target;

    public SingleEnforcer(EnforcerClient target) {
        this.target = target;
    }

    public EnforcerClient getTarget() {
        return target;
    }

    public void reset() {
        target.reset();
    }

    public void search(Object data) throws InterruptedException {
        target.visit(data);
    }

    public void doCollectors() throws InterruptedException {
        target.doCollectors();
    }
}
