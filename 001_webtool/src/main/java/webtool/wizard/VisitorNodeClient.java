package webtool.wizard;

import wizard.rule.NodeComponent;

/**
 * A node client that walks the tree under what it is given and calls foreach for every node its
 * chooser accepts. As a child it holds when at least one node under the parent's node fired.
 */
public abstract class VisitorNodeClient extends ParentClient {

    private boolean fired;

    protected VisitorNodeClient(NodeComponent nc, RuleCreator creator) {
        super(nc, creator);
        initializeEnforcers(nc, this, creator);
    }

    /** The node to walk for the object given: providers are unwrapped. */
    public Object getNode(Object n) {
        while (n instanceof NodeProvider) {
            n = ((NodeProvider)n).getNode();
        }
        return n;
    }

    public void foreach(Object node) throws InterruptedException {
        if (acceptIgnoringTriggers(node, true)) {
            fired = true;
        }
    }

    /** Fires for one node the chooser accepted. */
    public boolean accept2(Object node) throws InterruptedException {
        return acceptIgnoringTriggers(node, true);
    }

    public boolean acceptIgnoringTriggers(Object node) throws InterruptedException {
        boolean before = fired;
        fired = false;
        try {
            visit(node);
            return fired;
        } finally {
            fired = before || fired;
        }
    }

    public abstract void visit(Object n) throws InterruptedException;
}
