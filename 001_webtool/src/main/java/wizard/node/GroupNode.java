package wizard.node;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A dictionary entry that groups other entries. Choosing a group in a rule matches every node
 * under it.
 */
public class GroupNode extends AnyNode {

    private final Vector<AnyNode> children = new Vector<AnyNode>();

    public GroupNode(GroupNode group, String name, Selection languages) {
        super(group, name, languages);
    }

    public Enumeration<AnyNode> getChildren() {
        return children.elements();
    }

    public int getChildCount() {
        return children.size();
    }

    public AnyNode getChildAt(int index) {
        return children.elementAt(index);
    }

    public int indexOf(AnyNode child) {
        return children.indexOf(child);
    }

    public void add(AnyNode child) {
        child.setGroup(this);
        children.addElement(child);
    }

    public void remove(AnyNode child) {
        children.removeElement(child);
    }

    /**
     * Searches this group and the groups below it, depth first, for an entry with this name.
     */
    public AnyNode lookup(String nodeName) {
        if (covers(nodeName)) {
            return this;
        }
        for (AnyNode child : children) {
            if (child instanceof GroupNode) {
                AnyNode found = ((GroupNode)child).lookup(nodeName);
                if (found != null) {
                    return found;
                }
            } else if (child.covers(nodeName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Whether nodeName names this group; lookup searches the entries below it.
     */
    public boolean covers(String nodeName) {
        return super.covers(nodeName);
    }

    /**
     * Adds every Node below this group to the vector, depth first.
     */
    public void collectNodes(Vector<Node> nodes) {
        for (AnyNode child : children) {
            if (child instanceof GroupNode) {
                ((GroupNode)child).collectNodes(nodes);
            } else if (child instanceof Node) {
                nodes.addElement((Node)child);
            }
        }
    }
}
