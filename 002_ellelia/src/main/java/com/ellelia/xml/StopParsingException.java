package com.ellelia.xml;

/**
 * Thrown by a SAX handler that has seen all it needs, to end the parse early. The parse methods
 * of XMLUtil take it as a normal end.
 */
public class StopParsingException
	extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public StopParsingException()
	{
		super();
	}
}
