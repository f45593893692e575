/*
 * Binary shift node at rank 11, the same as ZeroRShiftExpr and just below the additive 12.
 */
package webtool.ecmascript.node;

public class RShiftExpr extends BinaryExpr {
	public RShiftExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}
	
	public int precedence()
	{
		return 11;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
