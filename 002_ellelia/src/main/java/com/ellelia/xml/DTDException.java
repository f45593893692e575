package com.ellelia.xml;

/**
 * Thrown while reading a document that has a document type declaration, where DTDs are not
 * supported (see DTDErrorHandler).
 */
public class DTDException
	extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public DTDException(String message)
	{
		super(message);
	}
}
