/*
 * Unary node at rank 14 that relies on UnaryExpr for all storage and adoption.
 */
package webtool.ecmascript.node;

public class UnaryPlusExpr extends UnaryExpr {
	public UnaryPlusExpr(Node op, int line)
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
