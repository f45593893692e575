package webtool.wizard;

import java.util.Vector;

import wizard.rule.RuleComponent;

/**
 * Collects the nodes its component matched during one input and fires its children once for
 * the whole collection, after the search.
 */
public class CollectorClient extends ParentClient {

    private final Vector<Object> collected = new Vector<Object>();
    private Object current;

    public CollectorClient(RuleComponent component, RuleCreator creator) {
        super(component, creator);
        initializeEnforcers(component, this, creator);
    }

    public boolean acceptIgnoringTriggers(Object node) {
        collected.add(node);
        return true;
    }

    /** The node being reported while the collector fires, or the last one collected. */
    public Object getNode() {
        if (current != null) {
            return current;
        }
        return collected.isEmpty() ? null : collected.lastElement();
    }

    public Vector<Object> getCollected() {
        return collected;
    }

    public void reset() {
        super.reset();
        collected.clear();
        current = null;
    }

    public void doCollectors() throws InterruptedException {
        if (!collected.isEmpty()) {
            current = collected.firstElement();
            acceptIgnoringTriggers(collected, true);
            current = null;
        }
        super.doCollectors();
    }
}
