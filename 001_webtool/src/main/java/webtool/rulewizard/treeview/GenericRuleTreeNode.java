package webtool.rulewizard.treeview;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a rule tree, holding part of a rule. It offers a popup menu and reacts when selected
 * or activated.
 */
public class GenericRuleTreeNode extends DefaultMutableTreeNode {

    protected GenericRuleTree tree;

    public GenericRuleTreeNode(Object data, boolean allowsChildren, GenericRuleTree tree) {
        super(data, allowsChildren);
        this.tree = tree;
    }

    public GenericRuleTree getTree() {
        return tree;
    }

    /** The node's menu; empty unless a subclass adds items. */
    public JPopupMenu getPopupMenu() {
        return new JPopupMenu();
    }

    /** Called when the node is selected. */
    public void doSelect(TreeSelectionEvent e) {
        doActivate();
    }

    /** Called when the node is opened, as by a double click. */
    public void doActivate() {
    }
}
