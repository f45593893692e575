/*
 * Wraps one operand at precedence 16, the highest in these files, so it outranks every operator it
 * encloses.
 */
package webtool.ecmascript.node;

public class ParenExpr extends UnaryExpr {

	public ParenExpr(Node op, int line)
	{
		super(op, line);
	}

	public int precedence()
	{
		return 16;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
