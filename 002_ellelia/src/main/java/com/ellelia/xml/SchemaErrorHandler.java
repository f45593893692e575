package com.ellelia.xml;

import com.ellelia.util.AppLogger;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

/**
 * Error handler of the schema loader: warnings and errors in a schema are logged and loading goes
 * on; a fatal error ends loading.
 */
public class SchemaErrorHandler
	implements XMLErrorHandler
{
	public SchemaErrorHandler()
	{
	}


	public void warning(String domain, String key, XMLParseException exception)
		throws XNIException
	{
		AppLogger.logException(exception);
	}


	public void error(String domain, String key, XMLParseException exception)
		throws XNIException
	{
		AppLogger.logException(exception);
	}


	public void fatalError(String domain, String key, XMLParseException exception)
		throws XNIException
	{
		throw exception;
	}
}
