package wizard.rule;

import java.io.IOException;
import java.util.Vector;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.node.AnyNode;
import wizard.node.NodeDictionary;

/**
 * Matches nodes of the given dictionary types (nodes or whole groups). Under a parent node
 * component it matches the parent's nodes reached through the named property.
 */
public class NodeComponent extends RuleComponent {

    static final String KIND = "Node";

    private final Vector<AnyNode> types = new Vector<AnyNode>();
    private String property = "";
    private String label = "";

    public NodeComponent(RuleComponent parent) {
        super(parent);
    }

    public NodeComponent(RuleComponent parent, AnyNode type) {
        super(parent);
        if (type != null) {
            types.add(type);
        }
    }

    /** The dictionary entries this component matches. */
    public Vector<AnyNode> getTypes() {
        return types;
    }

    public void addType(AnyNode type) {
        types.add(type);
        changed();
    }

    /** The property of the parent's node through which this component is reached; "" at the top. */
    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property == null ? "" : property;
        changed();
    }

    /** A set label: when not empty, the matched nodes are collected in the set of this name. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        changed();
    }

    public Object accept(RuleVisitor visitor) {
        return visitor.visit(this);
    }

    protected String getKind() {
        return KIND;
    }

    protected void writeFields(SerializationOutput out) throws IOException {
        out.writeInt(types.size(), "typesSize");
        for (AnyNode t : types) {
            out.writeUTF(t.getName(), "type");
        }
        out.writeUTF(property, "property");
        out.writeUTF(label, "label");
    }

    protected void readFields(SerializationInput in, NodeDictionary dictionary) throws IOException {
        int size = in.readInt("typesSize");
        for (int i = 0; i < size; i++) {
            String name = in.readUTF("type");
            AnyNode t = dictionary != null ? dictionary.lookup(name) : null;
            if (t == null) {
                throw new IOException("Unknown node type: " + name);
            }
            types.add(t);
        }
        property = in.readUTF("property");
        label = in.readUTF("label");
    }

    public String toString() {
        return types.toString();
    }
}
