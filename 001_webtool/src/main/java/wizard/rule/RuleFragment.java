package wizard.rule;

import java.io.IOException;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.node.NodeDictionary;

/**
 * The top of a rule's component tree. Its children are the components the rule starts from; the
 * head is the first of them.
 */
public class RuleFragment extends RuleComponent {

    private final GenericRule rule;
    private final NodeDictionary dictionary;

    public RuleFragment(Rule rule) {
        this(rule, rule.getDictionary());
    }

    public RuleFragment(GenericRule rule, NodeDictionary dictionary) {
        super(null);
        this.rule = rule;
        this.dictionary = dictionary;
    }

    /** The rule this fragment belongs to: a Rule, or another kind of rule. */
    public GenericRule getRule() {
        return rule;
    }

    public NodeDictionary getDictionary() {
        return dictionary;
    }

    /** The first top node component, or null. */
    public NodeComponent getHead() {
        for (RuleComponent c : children) {
            if (c instanceof NodeComponent) {
                return (NodeComponent)c;
            }
        }
        return null;
    }

    /** Makes head the first top component, in place of the former head. */
    public void setHead(NodeComponent head) {
        NodeComponent old = getHead();
        if (old != null && old != head) {
            children.remove(old);
        }
        children.remove(head);
        head.parent = this;
        children.insertElementAt(head, 0);
        changed();
    }

    protected void changed() {
        if (rule instanceof Rule) {
            ((Rule)rule).setDirty(true);
        }
    }

    public Object accept(RuleVisitor visitor) {
        return visitor.visit(this);
    }

    protected String getKind() {
        return "Fragment";
    }

    protected void writeFields(SerializationOutput out) {
    }

    protected void readFields(SerializationInput in, NodeDictionary dictionary) {
    }

    /** Reads the top components written by writeOn into this fragment. */
    void readChildren(SerializationInput in, NodeDictionary dictionary) throws IOException {
        String kind = in.readUTF("kind");
        if (!getKind().equals(kind)) {
            throw new IOException("Rule fragment expected");
        }
        int size = in.readInt("childrenSize");
        for (int i = 0; i < size; i++) {
            children.add(RuleComponent.readFrom(in, dictionary, this));
        }
    }
}
