package webtool.wizard.html;

import java.util.Collection;
import java.util.Collections;

import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLNode;
import webtool.wizard.Chooser;
import webtool.wizard.ChooserNodeClient;
import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.node.NodeDictionary;
import wizard.rule.NodeComponent;

/**
 * Compiles HTML rules: node components match HTML nodes by tag (a group matches every tag in it),
 * and a page is split into its nodes.
 */
public class HTMLEnforcerCreator extends GenericClientCreator {

    private final HTMLEnforcer htmlEnforcer;

    public HTMLEnforcerCreator(HTMLEnforcer enforcer) {
        super(enforcer);
        this.htmlEnforcer = enforcer;
    }

    /** Whether the node's tag is one of the component's types. */
    static boolean matches(HTMLNode node, NodeComponent nc) {
        String tag = node.getTag();
        if (tag == null) {
            return false;
        }
        for (AnyNode type : nc.getTypes()) {
            if (type.getName().equalsIgnoreCase(tag)) {
                return true;
            }
            if (type instanceof GroupNode && ((GroupNode)type).lookup(tag.toUpperCase()) != null) {
                return true;
            }
        }
        return false;
    }

    protected Chooser createChooser(final NodeComponent nc) {
        return new Chooser() {
            public boolean accept(Object node) {
                return node instanceof HTMLNode && matches((HTMLNode)node, nc);
            }
        };
    }

    /**
     * A client for nodes of the named type of this enforcer's dictionary, made in the current
     * rule's context. Null when the dictionary has no such type.
     */
    public EnforcerClient getClient(HTMLNode node, String name) {
        NodeDictionary dictionary = htmlEnforcer.getDictionary();
        AnyNode type = dictionary == null ? null : dictionary.lookup(name);
        if (type == null) {
            return null;
        }
        NodeComponent nc = new NodeComponent(null, type);
        return new ChooserNodeClient(nc, this, createChooser(nc));
    }

    public Collection<?> expand(Object value) {
        if (value instanceof HTMLData) {
            return Collections.list(((HTMLData)value).elements());
        }
        return super.expand(value);
    }
}
