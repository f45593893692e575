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

    private final Object rule;

    public RuleFragment(Object rule) {
        super(null);
        this.rule = rule;
    }

    /** The rule this fragment belongs to: a Rule, or another kind of rule. */
    public Object getRule() {
        return rule;
    }

    /** The first top component, or null. */
    public RuleComponent getHead() {
        return children.isEmpty() ? null : children.firstElement();
    }

    /** Puts head first among the top components. */
    public void setHead(RuleComponent head) {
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
