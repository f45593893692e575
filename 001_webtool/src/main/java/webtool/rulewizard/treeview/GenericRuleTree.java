package webtool.rulewizard.treeview;

/**
 * Generic rule tree.
 */
public class GenericRuleTree extends javax.swing.JTree {
}
