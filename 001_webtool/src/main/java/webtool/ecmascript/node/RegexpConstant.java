/*
 * Regular-expression literal kept as raw text and returned unchanged by toString; it has no child
 * nodes.
 */
package webtool.ecmascript.node;

public class RegexpConstant extends ConstantNode {
	String str;
	
	public RegexpConstant(String str, int line)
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
