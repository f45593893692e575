/*
 * Binary node at the equality rank 9, shared with NEExpr; only the visitor overload it selects
 * tells the two apart.
 */
package webtool.ecmascript.node;

public class NEEExpr extends BinaryExpr {
	public NEEExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}
	
	public int precedence()
	{
		return 9;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
