package com.ellelia.xml;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * A lexical handler that rejects documents with a document type declaration: it throws a
 * DTDException as soon as the parser reports the DTD.
 */
public class DTDErrorHandler
	implements LexicalHandler
{
	private static final String NL_DOCTYPE = "DOCTYPE ";

	public DTDErrorHandler()
	{
	}


	public void startDTD(String name, String publicId, String systemId)
		throws SAXException
	{
		throw new DTDException(NL_DOCTYPE + name);
	}


	public void endDTD()
		throws SAXException
	{
	}


	public void startEntity(String name)
		throws SAXException
	{
	}


	public void endEntity(String name)
		throws SAXException
	{
	}


	public void startCDATA()
		throws SAXException
	{
	}


	public void endCDATA()
		throws SAXException
	{
	}


	public void comment(char[] ch, int start, int length)
		throws SAXException
	{
	}
}
