/*
 * Binary shift node at rank 11, sharing that level with RShiftExpr.
 */
package webtool.ecmascript.node;

public class ZeroRShiftExpr extends BinaryExpr {
	public ZeroRShiftExpr(Node lhs, Node rhs, int line)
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
