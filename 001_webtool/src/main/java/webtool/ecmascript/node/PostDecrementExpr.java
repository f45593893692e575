/*
 * Unary node at rank 14; its operand is stored and adopted by UnaryExpr.
 */
package webtool.ecmascript.node;

public class PostDecrementExpr extends UnaryExpr {
	public PostDecrementExpr(Node op, int line)
	{
		super(op, line);
	}

	public int precedence()
	{
		return 14;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
