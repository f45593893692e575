package com.ellelia.xml;

import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.w3c.dom.Node;

/**
 * A DOM parser that records, in each element it builds, the line and column where the element's
 * start tag ends and the line where its end tag ends. XMLUtil.getLineNumber and its kin read
 * them back; a node without a record (text, for example) reports its parent's.
 */
public class LineProvidingDOMParser
	extends DOMParser
{
	private static final String NL_LINE = "com.ellelia.xml.line";
	private static final String NL_COLUMN = "com.ellelia.xml.column";
	private static final String NL_END_LINE = "com.ellelia.xml.endLine";
	private static final String NL_DEFER_NODE_EXPANSION = "http://apache.org/xml/features/dom/defer-node-expansion";

	private XMLLocator locator;

	public LineProvidingDOMParser()
	{
		super();
		try
		{
			// the nodes must exist while parsing to take the positions
			setFeature(NL_DEFER_NODE_EXPANSION, false);
		}
		catch (org.xml.sax.SAXException e)
		{
			throw new IllegalStateException(e);
		}
	}


	public void startDocument(XMLLocator newLocator, String encoding, NamespaceContext namespaceContext,
		Augmentations augs) throws XNIException
	{
		locator = newLocator;
		super.startDocument(newLocator, encoding, namespaceContext, augs);
	}


	public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
		throws XNIException
	{
		super.startElement(element, attributes, augs);
		mark(fCurrentNode, false);
	}


	public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs)
		throws XNIException
	{
		// the empty element is built and closed in one step: its last child is the new element
		Node parent = fCurrentNode;
		super.emptyElement(element, attributes, augs);
		if (parent != null)
		{
			Node created = parent.getLastChild();
			mark(created, false);
			mark(created, true);
		}
	}


	public void endElement(QName element, Augmentations augs)
		throws XNIException
	{
		mark(fCurrentNode, true);
		super.endElement(element, augs);
	}


	private void mark(Node node, boolean end)
	{
		if (!(node instanceof NodeImpl) || locator == null)
			return;
		NodeImpl impl = (NodeImpl) node;
		if (end)
		{
			impl.setUserData(NL_END_LINE, Integer.valueOf(locator.getLineNumber()), null);
		}
		else
		{
			impl.setUserData(NL_LINE, Integer.valueOf(locator.getLineNumber()), null);
			impl.setUserData(NL_COLUMN, Integer.valueOf(locator.getColumnNumber()), null);
		}
	}


	private static int get(NodeImpl node, String key)
	{
		for (Node n = node; n instanceof NodeImpl; n = n.getParentNode())
		{
			Object value = ((NodeImpl) n).getUserData(key);
			if (value instanceof Integer)
				return ((Integer) value).intValue();
		}
		return -1;
	}


	/**
	 * @return the line of the node, or -1 when it is not known
	 */
	public static int getLineNumber(NodeImpl node)
	{
		return get(node, NL_LINE);
	}


	/**
	 * @return the column of the node, or -1 when it is not known
	 */
	public static int getColumnNumber(NodeImpl node)
	{
		return get(node, NL_COLUMN);
	}


	/**
	 * @return the line where the node's end tag ends, or -1 when it is not known
	 */
	public static int getEndLineNumber(NodeImpl node)
	{
		return get(node, NL_END_LINE);
	}
}
