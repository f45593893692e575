/*
 * Loop node that passes its condition and body to CondStmt unchanged.
 */
package webtool.ecmascript.node;

public class WhileStmt extends CondStmt {
	public WhileStmt(Node cond, Node body, int line)
	{
		super(cond, body, line);
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
