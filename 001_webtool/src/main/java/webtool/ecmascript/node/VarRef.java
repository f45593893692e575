/*
 * Name reference node holding an identifier; getName and toString both return that name, and it
 * has no children to adopt.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.Reference;

public class VarRef extends Node implements Reference {
	String name;
	
	public VarRef(String name, int line)
	{
		super(line);
		this.name = name;
	}

	public String toString()
	{
		return name;
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}

	public String getName() {
		return name;
	}
}
