package com.ellelia.html;

/**
 * The text inside a style element, kept whole: markup inside it is not parsed.
 */
public class HTMLStyle
	extends HTMLText
{
	public HTMLStyle(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	public int getID()
	{
		return ID_STYLE_TEXT;
	}
}
