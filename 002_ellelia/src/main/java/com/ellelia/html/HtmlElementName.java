package com.ellelia.html;

import java.util.Locale;

/**
 * Names of the HTML elements that locators refer to.
 */
public enum HtmlElementName
{
	A, AREA, BUTTON, DIV, FORM, FRAME, IFRAME, IMG, INPUT, LABEL, OPTION, SELECT, SPAN, TD,
	TEXTAREA, TR;

	/**
	 * @return the element name in lower case, as written in XHTML
	 */
	public String lowerCaseName()
	{
		return name().toLowerCase(Locale.ENGLISH);
	}


	/**
	 * @return true when the given name is this element's name, in any case
	 */
	public boolean matches(String elementName)
	{
		return elementName != null && name().equalsIgnoreCase(elementName.trim());
	}
}
