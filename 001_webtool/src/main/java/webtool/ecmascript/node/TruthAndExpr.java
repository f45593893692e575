/*
 * Binary node at rank 5, binding tighter than TruthOrExpr at 4 and looser than equality at 9.
 */
package webtool.ecmascript.node;

public class TruthAndExpr extends BinaryExpr {
	public TruthAndExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}

	public int precedence()
	{
		return 5;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
