/*
 * Compound assignment node that reports precedence 2, the rank shared by every SelfBinaryExpr
 * subclass here.
 */
package webtool.ecmascript.node;

public class MultModifyExpr extends SelfBinaryExpr {
	public MultModifyExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}

	public int precedence()
	{
		return 2;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
