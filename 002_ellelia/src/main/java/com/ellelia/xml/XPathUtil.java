package com.ellelia.xml;

/**
 * The XPath helpers under their older name; they live in com.ellelia.xml.xpath.XPathUtil.
 */
public class XPathUtil
	extends com.ellelia.xml.xpath.XPathUtil
{
	protected XPathUtil()
	{
	}
}
