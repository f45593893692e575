/*
 * Unary node at rank 14, differing from PreIncrementExpr only in the visitor overload it selects.
 */
package webtool.ecmascript.node;

public class PostIncrementExpr extends UnaryExpr {
	public PostIncrementExpr(Node op, int line)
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
