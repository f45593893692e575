/*
 * Switch node that reuses CondStmt's cond field as its index expression and passes the case blocks
 * as CondStmt's second child.
 */
package webtool.ecmascript.node;

public class SwitchStmt extends CondStmt {
	public SwitchStmt(Node index, Node blocks, int line)
	{
	    super(index, blocks, line);
	}

	public Node getIndex()
	{
		return cond;
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
