package webtool.css;

import java.util.Enumeration;
import java.util.Vector;

import webtool.css.node.CSSNode;

/**
 * A parsed style sheet: its top-level items in source order. These are the rule sets and
 * at-rules that CSSReader.getTopLevel returned, together with CSSReader.END_BLOCK where the
 * block of an @media or @page rule ends.
 */
public class CSSData
{
	private Vector<Object> items;

	public CSSData(Vector<Object> items)
	{
		this.items = (items != null) ? items : new Vector<Object>();
	}

	/**
	 * The top-level items, in source order.
	 */
	public Vector<Object> items()
	{
		return items;
	}

	/**
	 * Hands each top-level node to the visitor, in source order.
	 */
	public void accept(CSSVisitor visitor)
	{
		for (Enumeration<Object> e = items.elements(); e.hasMoreElements();)
		{
			Object item = e.nextElement();
			if (item instanceof CSSNode)
				((CSSNode) item).accept(visitor);
		}
	}
}
