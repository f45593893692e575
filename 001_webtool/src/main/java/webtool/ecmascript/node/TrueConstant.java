/*
 * Childless constant node that stores only its line.
 */
package webtool.ecmascript.node;

public class TrueConstant extends ConstantNode {
	public TrueConstant(int line)
	{
		super(line);
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
