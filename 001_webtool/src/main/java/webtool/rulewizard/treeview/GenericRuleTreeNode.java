package webtool.rulewizard.treeview;

/**
 * Generic rule tree node.
 */
public class GenericRuleTreeNode extends javax.swing.tree.DefaultMutableTreeNode {
}
