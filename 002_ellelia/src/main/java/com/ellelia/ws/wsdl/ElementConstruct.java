package com.ellelia.ws.wsdl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the schema text of a wrapper element for an RPC/literal operation: an element of the
 * operation's name whose sequence holds one child element per message part.
 */
public class ElementConstruct
{
	private final String name;
	private final List<String[]> children = new ArrayList<String[]>();

	public ElementConstruct(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Adds a child element <code>partName</code> of the type <code>prefix:localType</code>
	 * (unprefixed when <code>prefix</code> is null or empty).
	 */
	public void addElement(String partName, String prefix, String localType)
	{
		String type = prefix == null || prefix.length() == 0 ? localType : prefix + ":" + localType; //$NON-NLS-1$
		children.add(new String[] {partName, type});
	}

	/**
	 * True when <code>other</code> builds an element of the same name.
	 */
	public boolean hasSameName(ElementConstruct other)
	{
		return other != null && (name == null ? other.name == null : name.equals(other.name));
	}

	/**
	 * The element declaration, in the XML Schema namespace as the default namespace.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<element name=\"").append(name).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<complexType>\n<sequence>\n"); //$NON-NLS-1$
		for (String[] child : children)
		{
			sb.append("<element name=\"").append(child[0]).append("\" type=\"").append(child[1]).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		sb.append("</sequence>\n</complexType>\n</element>\n"); //$NON-NLS-1$
		return sb.toString();
	}
}
