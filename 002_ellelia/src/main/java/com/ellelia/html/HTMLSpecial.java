package com.ellelia.html;

/**
 * Markup that is neither a tag, text nor a comment: server side code such as "<% ... %>" or
 * "<? ... ?>", and other "<!...>" declarations. The special nodes of a document are also chained
 * through nextSimilar.
 */
public class HTMLSpecial
	extends HTMLNode
{
	protected HTMLSpecial nextSimilar = null;

	public HTMLSpecial(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	public final HTMLSpecial nextSimilar()
	{
		return nextSimilar;
	}


	public final void nextSimilar(HTMLSpecial newSimilar)
	{
		nextSimilar = newSimilar;
	}


	public void accept(HTMLVisitor visitor)
	{
		visitor.visit(this);
	}


	public int getID()
	{
		return ID_SCRIPTLET;
	}
}
