package webtool.wizard;

import java.util.Enumeration;
import java.util.Vector;

import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;
import wizard.rule.RuleComponent;

/**
 * A client whose component has sub-components. When its own test holds, the node is pushed on
 * the rule context and every child that is not an output must hold too; then the outputs fire.
 */
public abstract class ParentClient extends EnforcerClient {

    protected final Vector<EnforcerClient> children = new Vector<EnforcerClient>();
    /** Collects the nodes of this component when it carries a set label. */
    protected SetClient setClient;

    protected ParentClient(RuleComponent component, RuleCreator creator) {
        super(component, creator);
    }

    /**
     * Makes the clients of comp's sub-components, with parent as their dispatcher, and the set
     * client of a labelled node component.
     */
    protected void initializeEnforcers(RuleComponent comp, ParentClient parent, RuleCreator creator) {
        if (comp == null || creator == null) {
            return;
        }
        if (comp instanceof NodeComponent && ((NodeComponent)comp).getLabel().length() > 0) {
            setClient = new SetClient(comp, creator, ((NodeComponent)comp).getLabel());
            if (context != null) {
                if (context.getSetClients() == null) {
                    context.setSetClients(new Vector());
                }
                context.getSetClients().add(setClient);
            }
        }
        for (Enumeration<RuleComponent> e = comp.getChildren(); e.hasMoreElements(); ) {
            EnforcerClient child = creator.createClient(e.nextElement());
            if (child != null) {
                child.parentDispatcher = parent;
                parent.children.add(child);
            }
        }
    }

    /**
     * With thisFired, collects the node in the set, then tests the children on it and fires the
     * outputs when all hold. Returns whether this component and its children held.
     */
    public boolean acceptIgnoringTriggers(Object node, boolean thisFired) throws InterruptedException {
        if (!thisFired) {
            return false;
        }
        if (setClient != null) {
            setClient.add(node);
        }
        if (context != null) {
            context.pushNode(node);
        }
        try {
            for (EnforcerClient child : children) {
                if (!(child.getComponent() instanceof OutputComponent)) {
                    if (!child.acceptIgnoringTriggers(node)) {
                        return false;
                    }
                }
            }
            for (EnforcerClient child : children) {
                if (child.getComponent() instanceof OutputComponent) {
                    child.acceptIgnoringTriggers(node);
                }
            }
            return true;
        } finally {
            if (context != null) {
                context.popNode();
            }
        }
    }

    /** Used by children that test a value on their own: goes on as if this component fired. */
    public boolean acceptSimple(Object provider) throws InterruptedException {
        return acceptIgnoringTriggers(provider, true);
    }

    /** Called for each node this client's own test accepted. */
    public void foreach(Object node) throws InterruptedException {
        acceptIgnoringTriggers(node, true);
    }

    public void reset() {
        if (setClient != null) {
            setClient.reset();
        }
        for (EnforcerClient child : children) {
            child.reset();
        }
    }

    public void doCollectors() throws InterruptedException {
        for (EnforcerClient child : children) {
            child.doCollectors();
        }
    }

    public void print() {
        super.print();
        for (EnforcerClient child : children) {
            child.print();
        }
    }
}
