/*
 * Holds a proxied message's header text, body and origin as fixed values for the TransportMessage
 * interface; getHeader appends a CRLF to the stored header, and no wrapped class is reported.
 */
package com.ellelia.net;

import com.ellelia.util.SerializationOutput;

import java.io.IOException;

public class HttpProxyTransportMessage implements TransportMessage
{
	private final String _header;

	private final ByteStringWrapper _content;
	
	private final String _origin;

	public HttpProxyTransportMessage(String header, ByteStringWrapper content, String origin)
	{
		_header = header;
		_content = content;
		_origin = origin;
	}

	public String getHeader()
	{
		return _header + "\r\n";
	}

	public ByteStringWrapper getContent() throws IOException
	{
		return _content;
	}

	public Class getWrappedClass() 
	{
		return null;
	}

	public String getOrigin()
	{
		return _origin;
	}

	public void write(SerializationOutput out) throws IOException
	{
		//Unused.
	}

}
