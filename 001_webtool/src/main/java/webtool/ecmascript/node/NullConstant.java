package webtool.ecmascript.node;

/**
 * The literal null. Stores no value, because the class itself is the value.
 */
public class NullConstant extends ConstantNode {
	public NullConstant(int line)
	{
		super(line);
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
