package webtool.rulewizard.treeview;

/**
 * Generic rule node.
 */
public class GenericRuleNode extends GenericRuleTreeNode {
}
