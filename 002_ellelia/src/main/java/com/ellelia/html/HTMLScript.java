package com.ellelia.html;

/**
 * The text inside a script element, kept whole: markup inside it is not parsed.
 */
public class HTMLScript
	extends HTMLText
{
	public HTMLScript(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	public int getID()
	{
		return ID_SCRIPT_TEXT;
	}
}
