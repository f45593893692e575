/*
 * Object literal node whose body Vector holds ObjectProperty entries; the constructor adopts none
 * of them, so their values' direct context is not set here.
 */
package webtool.ecmascript.node;

import java.util.Vector;

public class ObjectLiteral extends ConstantNode {
	Vector v; /* vector of object property */
	
	public ObjectLiteral(Vector body, int line)
	{
		super(line);
		this.v = body;
	}

	public Vector getBody()
	{
		return v;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
