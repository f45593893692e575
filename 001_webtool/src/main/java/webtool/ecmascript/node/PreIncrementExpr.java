/*
 * Unary node at rank 14; visitors separate it from PostIncrementExpr only by overload.
 */
package webtool.ecmascript.node;

public class PreIncrementExpr extends UnaryExpr {
	public PreIncrementExpr(Node op, int line)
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
