package webtool.wizard.html;

import java.util.Collection;
import java.util.Collections;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import webtool.wizard.Chooser;
import webtool.wizard.ChooserNodeClient;
import webtool.wizard.DefaultLookup;
import webtool.wizard.Lookup;
import webtool.wizard.NodeProvider;
import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.node.NodeDictionary;
import wizard.rule.NodeComponent;

/**
 * Compiles HTML rules: node components match HTML nodes by tag (a group matches every tag in it),
 * properties are attributes (and "Body" the children), and a page is split into its nodes.
 */
public class HTMLEnforcerCreator extends GenericClientCreator {

    private final HTMLEnforcer htmlEnforcer;

    public HTMLEnforcerCreator(HTMLEnforcer enforcer) {
        super(enforcer);
        this.htmlEnforcer = enforcer;
    }

    private static final String NL_BODY = "Body";
    private static final String NL_TEXT = "Text";
    private static final String NL_COMMENT = "HTMLComment";
    private static final String NL_ENDING_TAG = "EndingTag";

    /** The dictionary name of a node: its tag, or Text, HTMLComment or EndingTag. */
    static String nodeName(HTMLNode node) {
        if (node instanceof BeginAnchor) {
            return ((BeginAnchor)node).getTag();
        } else if (node instanceof HTMLText) {
            return NL_TEXT;
        } else if (node instanceof HTMLComment) {
            return NL_COMMENT;
        } else if (node instanceof EndAnchor) {
            return NL_ENDING_TAG;
        }
        return node.getTag();
    }

    /** Whether the node's tag is one of the component's types. */
    static boolean matches(HTMLNode node, NodeComponent nc) {
        String tag = nodeName(node);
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

    /**
     * Reads a property of an HTML element: "Body" gives its direct children, "name" its tag, and
     * any other name (with or without a leading '@') the attribute of that name.
     */
    public Lookup createLookup(final String property) {
        if (property == null || property.length() == 0) {
            return null;
        }
        final Lookup fallback = super.createLookup(property);
        return new DefaultLookup() {
            protected void test(Object obj) {
                while (obj instanceof NodeProvider) {
                    obj = ((NodeProvider)obj).getNode();
                }
                if (obj instanceof BeginAnchor) {
                    BeginAnchor anchor = (BeginAnchor)obj;
                    if (property.equals(NL_BODY)) {
                        setValue(Collections.list(anchor.getDirectChildren()));
                    } else if (property.equalsIgnoreCase("name")) {
                        setValue(anchor.getTag());
                    } else {
                        setValue(anchor.getAttribute(property.startsWith("@") ? property.substring(1) : property));
                    }
                } else if (obj instanceof HTMLNode && property.equalsIgnoreCase("name")) {
                    setValue(nodeName((HTMLNode)obj));
                } else if (fallback != null) {
                    setValue(fallback.lookup(obj));
                }
            }
        };
    }

    public Collection<?> expand(Object value) {
        if (value instanceof HTMLData) {
            return Collections.list(((HTMLData)value).elements());
        }
        return super.expand(value);
    }
}
