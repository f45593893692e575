package wizard.node;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A property whose values are other nodes, such as the children of an element. It lists the
 * node types it may hold. An indirect property also reaches the nodes below those.
 */
public class NodeProperty extends Property {

    private final Vector<String> types = new Vector<String>();
    private boolean indirect;

    public NodeProperty(String name, Selection languages) {
        super(name, languages);
    }

    public void addType(String type) {
        if (!types.contains(type)) {
            types.addElement(type);
        }
    }

    public void removeType(String type) {
        types.removeElement(type);
    }

    public Enumeration<String> getTypes() {
        return types.elements();
    }

    public boolean hasType(String type) {
        return types.contains(type);
    }

    public boolean isIndirect() {
        return indirect;
    }

    public void setIndirect(boolean indirect) {
        this.indirect = indirect;
    }

    public String getKind() {
        return "node";
    }
}
