package webtool.rulewizard.dataflow;

import java.util.Enumeration;

import webtool.rulewizard.treeview.GenericRuleTree;
import webtool.rulewizard.treeview.GenericRuleTreeNode;
import wizard.rule.dataflow.DataFlowRule;

/**
 * The node listing the states a data flow rule allows; one of them is the default.
 */
public class AllowableStatesNode extends GenericRuleTreeNode {

    private final DataFlowRule rule;

    public AllowableStatesNode(DataFlowRule rule, GenericRuleTree tree) {
        super(rule, true, tree);
        this.rule = rule;
        for (String state : rule.getStates()) {
            StateNode n = new StateNode(rule, tree, state);
            add(n);
            if (state.equals(rule.getDefaultState())) {
                n.isDefault = true;
            }
        }
    }

    /** Makes the node's state the rule's default, and the only node marked so. */
    public void setDefaultState(StateNode node) {
        for (Enumeration<?> e = children(); e.hasMoreElements(); ) {
            Object child = e.nextElement();
            if (child instanceof StateNode) {
                ((StateNode)child).isDefault = child == node;
            }
        }
        rule.setDefaultState(node.state);
    }

    public void removeNode(StateNode node) {
        remove(node);
    }

    public String toString() {
        return String.valueOf(getUserObject() instanceof DataFlowRule ? rule.getMetaData().getHeader() : "");
    }
}
