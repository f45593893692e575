package com.ellelia.html;

/**
 * Text between tags. The text nodes of a document are also chained through nextSimilar.
 */
public class HTMLText
	extends HTMLNode
{
	protected HTMLText nextSimilar = null;

	public HTMLText(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	public final HTMLText nextSimilar()
	{
		return nextSimilar;
	}


	public final void nextSimilar(HTMLText newSimilar)
	{
		nextSimilar = newSimilar;
	}


	public void accept(HTMLVisitor visitor)
	{
		visitor.visit(this);
	}


	public int getID()
	{
		return ID_TEXT;
	}
}
