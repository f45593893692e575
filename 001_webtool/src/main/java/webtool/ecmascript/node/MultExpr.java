/*
 * Binary node at precedence 13; higher numbers bind tighter, so it outranks PlusExpr at 12 and
 * yields to unary nodes at 14.
 */
package webtool.ecmascript.node;

public class MultExpr extends BinaryExpr {
	public MultExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}
	
	public int precedence()
	{
		return 13;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
