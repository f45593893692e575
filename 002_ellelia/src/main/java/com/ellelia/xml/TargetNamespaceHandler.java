package com.ellelia.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the targetNamespace attribute of a schema's root element, then stops the parse with a
 * StopParsingException.
 */
public class TargetNamespaceHandler
	extends DefaultHandler
{
	private static final String NL_TARGET_NAMESPACE = "targetNamespace";

	private String targetNamespace = null;

	public TargetNamespaceHandler()
	{
	}


	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		targetNamespace = attributes.getValue(NL_TARGET_NAMESPACE);
		throw new StopParsingException();
	}


	/**
	 * @return the target namespace of the root element, or null when it has none
	 */
	public String getTargetNamespace()
	{
		return targetNamespace;
	}
}
