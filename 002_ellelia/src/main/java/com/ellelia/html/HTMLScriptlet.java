package com.ellelia.html;

/**
 * Server side code in a page: "<% ... %>" (ASP, JSP) or "<? ... ?>" (PHP).
 */
public class HTMLScriptlet
	extends HTMLSpecial
{
	public HTMLScriptlet(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}
}
