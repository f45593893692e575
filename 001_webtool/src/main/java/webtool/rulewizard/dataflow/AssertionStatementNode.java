package webtool.rulewizard.dataflow;

/**
 * Assertion statement node.
 */
public class AssertionStatementNode extends StatementNode {
}
