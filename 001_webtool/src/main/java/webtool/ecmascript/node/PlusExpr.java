/*
 * Binary node at rank 12, below the multiplicative 13 and above the shift rank 11.
 */
package webtool.ecmascript.node;

public class PlusExpr extends BinaryExpr {
	public PlusExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}

	public int precedence()
	{
		return 12;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
