package com.ellelia.html;

/**
 * A comment, "<!--" to "-->" included. The comments of a document are also chained through
 * nextSimilar.
 */
public class HTMLComment
	extends HTMLNode
{
	protected HTMLComment nextSimilar = null;

	public HTMLComment(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	public final HTMLComment nextSimilar()
	{
		return nextSimilar;
	}


	public final void nextSimilar(HTMLComment newSimilar)
	{
		nextSimilar = newSimilar;
	}


	/**
	 * @return the text between "<!--" and "-->"
	 */
	public String getComment()
	{
		String s = body;
		int start = s.startsWith("<!--") ? 4 : 0;
		int end = s.endsWith("-->") ? s.length() - 3 : s.length();
		return (end >= start) ? s.substring(start, end) : "";
	}


	public void accept(HTMLVisitor visitor)
	{
		visitor.visit(this);
	}


	public int getID()
	{
		return ID_COMMENT;
	}
}
