package webtool.rulewizard.dataflow;

/**
 * Allowable states node.
 */
public class AllowableStatesNode extends webtool.rulewizard.treeview.GenericRuleTreeNode {
}
