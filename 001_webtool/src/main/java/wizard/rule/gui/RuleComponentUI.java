/*
 * Labels a rule component with a one-line text built by describe, which picks a format by the
 * component's type. refresh re-reads that text after edits, and toString returns the same text so
 * tree nodes holding this label display it.
 */
package wizard.rule.gui;

import javax.swing.JLabel;

import wizard.node.AnyNode;
import wizard.rule.CodeComponent;
import wizard.rule.NodeComponent;
import wizard.rule.NumberComponent;
import wizard.rule.OutputComponent;
import wizard.rule.RuleComponent;

/**
 * The view of one rule component in a rule viewer: a label naming the component.
 */
public class RuleComponentUI extends JLabel {

    private final RuleComponent component;

    public RuleComponentUI(RuleComponent component) {
        this.component = component;
        refresh();
    }

    public RuleComponent getRuleComponent() {
        return component;
    }

    /** Re-reads the component's text. */
    public void refresh() {
        setText(describe(component));
    }

    /** A one-line description of the component. */
    public static String describe(RuleComponent c) {
        if (c instanceof NodeComponent) {
            NodeComponent nc = (NodeComponent)c;
            StringBuilder b = new StringBuilder();
            if (nc.getProperty().length() > 0) {
                b.append(nc.getProperty()).append(": ");
            }
            for (AnyNode t : nc.getTypes()) {
                // A comma goes before every type except the first one after the property prefix.
                // Example: property "p", types A and B and label "x" give "p: ", then "p: A", then
                // "p: A, B", then "p: A, B [x]". Without a property the result is "A, B [x]".
                if (b.length() > 0 && !b.toString().endsWith(": ")) {
                    b.append(", ");
                }
                b.append(t.getName());
            }
            if (nc.getLabel().length() > 0) {
                b.append(" [").append(nc.getLabel()).append(']');
            }
            return b.toString();
        }
        if (c instanceof NumberComponent) {
            NumberComponent n = (NumberComponent)c;
            return n.getProperty() + " " + n.getExpression();
        }
        if (c instanceof OutputComponent) {
            return "\u2192 " + ((OutputComponent)c).getBody();
        }
        if (c instanceof CodeComponent) {
            return ((CodeComponent)c).getName() + "()";
        }
        // Other types fall back to their toString, and a null component gives "null".
        return String.valueOf(c);
    }

    public String toString() {
        // DefaultMutableTreeNode and JTree render a node by its toString, so this is the text a
        // RuleViewer row shows.
        return getText();
    }
}
