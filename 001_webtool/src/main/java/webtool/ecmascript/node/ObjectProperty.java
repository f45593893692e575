/*
 * Name and value pair inside an object literal; it is not a Node, so it carries no line and no
 * visitor hook.
 */
package webtool.ecmascript.node;

public class ObjectProperty {
	String name;
	Node value;

	public ObjectProperty(String name, Node value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Node getValue()
	{
		return value;
	}
	
}
