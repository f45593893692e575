package webtool.rulewizard.treeview;

import wizard.rule.GenericRule;

/**
 * The top node of a rule in a rule tree; its user object is the rule.
 */
public class GenericRuleNode extends GenericRuleTreeNode {

    public GenericRuleNode(GenericRule rule, GenericRuleTree tree) {
        super(rule, true, tree);
    }

    public GenericRule getRule() {
        return (GenericRule)getUserObject();
    }

    public String toString() {
        GenericRule rule = getRule();
        return rule == null ? "" : rule.getMetaData().getHeader();
    }
}
