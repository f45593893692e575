package wizard.rule;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.node.NodeDictionary;
import wizard.rule.gui.RuleComponentUI;

/**
 * A part of a rule: a node to match, a test on a number, an output, code. Components form a tree
 * under the rule's fragment; a component fires when its node matches and its children hold.
 */
public abstract class RuleComponent {

    protected RuleComponent parent;
    protected final Vector<RuleComponent> children = new Vector<RuleComponent>();
    private transient RuleComponentUI ui;

    protected RuleComponent(RuleComponent parent) {
        this.parent = parent;
    }

    public RuleComponent getParent() {
        return parent;
    }

    public Enumeration<RuleComponent> getChildren() {
        return children.elements();
    }

    public int getChildCount() {
        return children.size();
    }

    public void add(RuleComponent child) {
        child.parent = this;
        children.add(child);
        changed();
    }

    public void remove(RuleComponent child) {
        children.remove(child);
        changed();
    }

    /** The fragment at the top of this component's tree, or null when detached. */
    public RuleFragment getRuleFragment() {
        RuleComponent c = this;
        while (c.parent != null) {
            c = c.parent;
        }
        return c instanceof RuleFragment ? (RuleFragment)c : null;
    }

    /** Marks the owning rule as changed. */
    protected void changed() {
        RuleFragment f = getRuleFragment();
        if (f != null && f.getRule() instanceof Rule) {
            ((Rule)f.getRule()).setDirty(true);
        }
    }

    /** The view of this component in a rule viewer, made on first request. */
    public RuleComponentUI getUI() {
        if (ui == null) {
            ui = new RuleComponentUI(this);
        }
        return ui;
    }

    public abstract Object accept(RuleVisitor visitor);

    /** The kind written before the component in a rule file. */
    protected abstract String getKind();

    /** Writes this component's own fields. */
    protected abstract void writeFields(SerializationOutput out) throws IOException;

    /** Reads what writeFields wrote. */
    protected abstract void readFields(SerializationInput in, NodeDictionary dictionary) throws IOException;

    public final void writeOn(SerializationOutput out) throws IOException {
        out.writeUTF(getKind(), "kind");
        writeFields(out);
        out.writeInt(children.size(), "childrenSize");
        for (RuleComponent child : children) {
            child.writeOn(out);
        }
    }

    /** Reads a component written by writeOn, with its children, under parent. */
    public static RuleComponent readFrom(SerializationInput in, NodeDictionary dictionary, RuleComponent parent)
            throws IOException {
        String kind = in.readUTF("kind");
        RuleComponent c;
        if (NodeComponent.KIND.equals(kind)) {
            c = new NodeComponent(parent);
        } else if (OutputComponent.KIND.equals(kind)) {
            c = new OutputComponent(parent);
        } else if (CodeComponent.KIND.equals(kind)) {
            c = new CodeComponent(parent);
        } else if (NumberAssertComponent.KIND.equals(kind)) {
            c = new NumberAssertComponent(parent);
        } else if (NumberComponent.KIND.equals(kind)) {
            c = new NumberComponent(parent);
        } else {
            throw new IOException("Unknown rule component: " + kind);
        }
        c.readFields(in, dictionary);
        int size = in.readInt("childrenSize");
        for (int i = 0; i < size; i++) {
            c.children.add(readFrom(in, dictionary, c));
        }
        return c;
    }
}
