/*
 * Binary node at equality rank 9, identical in shape to NEEExpr, so visitors distinguish them only
 * by overload.
 */
package webtool.ecmascript.node;

public class NEExpr extends BinaryExpr {
	public NEExpr(Node lhs, Node rhs, int line)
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
