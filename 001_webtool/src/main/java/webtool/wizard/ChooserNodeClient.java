package webtool.wizard;

import wizard.rule.NodeComponent;

/**
 * Matches the nodes that a chooser accepts. At the top it tests each node of the input; under a
 * parent it tests the nodes the parent's node holds in the component's property.
 */
public class ChooserNodeClient extends ParentClient {

    protected final Chooser chooser;
    protected final NodeComponent nodeComponent;

    public ChooserNodeClient(NodeComponent nc, GenericClientCreator creator, Chooser chooser) {
        super(nc, creator);
        this.nodeComponent = nc;
        this.chooser = chooser;
        initializeEnforcers(nc, this, creator);
    }

    private GenericClientCreator getCreator() {
        return (GenericClientCreator)creator;
    }

    /** Tests each node of the input. */
    public void visit(Object data) throws InterruptedException {
        for (Object node : getCreator().expand(data)) {
            if (chooser.accept(node)) {
                foreach(node);
            }
        }
    }

    /** Holds when a node in the parent's property is accepted and its children hold. */
    public boolean acceptIgnoringTriggers(Object parentNode) throws InterruptedException {
        Object value = parentNode;
        while (value instanceof NodeProvider) {
            value = ((NodeProvider)value).getNode();
        }
        String property = nodeComponent.getProperty();
        if (property.length() > 0) {
            Lookup lookup = getCreator().createLookup(property);
            value = lookup == null ? null : lookup.lookup(value);
        }
        boolean any = false;
        for (Object node : getCreator().expand(value)) {
            if (chooser.accept(node) && acceptIgnoringTriggers(node, true)) {
                any = true;
            }
        }
        return any;
    }
}
