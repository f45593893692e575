/*
 * Binary node in the assignment group (SelfBinaryExpr) whose precedence 2 ranks it below every
 * other operator in these files.
 */
package webtool.ecmascript.node;

public class ModifyExpr extends SelfBinaryExpr {
	public ModifyExpr(Node lhs, Node rhs, int line)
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
