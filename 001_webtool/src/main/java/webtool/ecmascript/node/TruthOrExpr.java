/*
 * Binary node at rank 4, the lowest non-assignment rank in these files, just under TruthAndExpr.
 */
package webtool.ecmascript.node;

public class TruthOrExpr extends BinaryExpr {
	public TruthOrExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}

	public int precedence()
	{
		return 4;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}

}
