/*
 * String literal node holding its text, which toString returns as stored; it adopts no children.
 */
package webtool.ecmascript.node;

public class StringConstant extends ConstantNode {
	String str;

	public StringConstant(String str, int line)
	{
		super(line);
		this.str = str;
	}

	public String toString()
	{
		return str;
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
