/*
 * Unary node at rank 14, the level shared by every unary operator in these files except ParenExpr.
 */
package webtool.ecmascript.node;

public class NegateExpr extends UnaryExpr {
	public NegateExpr(Node op, int line)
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
