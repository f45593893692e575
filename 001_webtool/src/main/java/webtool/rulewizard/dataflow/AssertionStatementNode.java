/*
 * A statement node fixed to the assertion kind; all of its behaviour comes from StatementNode.
 */
package webtool.rulewizard.dataflow;

import webtool.rulewizard.treeview.GenericRuleTree;
import wizard.rule.dataflow.DataFlowStatement;

/**
 * The tree node of an assertion statement.
 */
public class AssertionStatementNode extends StatementNode {

    public AssertionStatementNode(DataFlowStatement statement, GenericRuleTree tree) {
        super(statement, tree, DataFlowStatement.ASSERTION);
    }
}
