/*
 * Compound assignment node at the shared assignment rank 2.
 */
package webtool.ecmascript.node;

public class PlusModifyExpr extends SelfBinaryExpr {
	public PlusModifyExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}

	public int precedence()
	{
		return 2;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
