/*
 * Unary node at rank 14, the level of every prefix operator in these files.
 */
package webtool.ecmascript.node;

public class TruthNotExpr extends UnaryExpr {
	public TruthNotExpr(Node op, int line)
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
