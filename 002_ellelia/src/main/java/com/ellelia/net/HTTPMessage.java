/*
 * Holds one HTTP message as its parsed headers plus an optional payload, which may be set later
 * once the body has been read.
 */
package com.ellelia.net;

public class HTTPMessage
{
	private HTTPHeaders _headers;
	private MessagePayload _payload;

	public HTTPMessage(HTTPHeaders headers)
	{
		_headers = headers;
	}
	
	public HTTPMessage(HTTPHeaders headers, MessagePayload payload)
	{
		this(headers);
		_payload = payload;
	}

	public void setPayload(MessagePayload payload)
	{
		_payload = payload;
	}

	public HTTPHeaders getHeaders()
	{
		return _headers;
	}

	public MessagePayload getPayload()
	{
		return _payload;
	}
	
	/**
	 * Returns null when no headers were given; otherwise the headers decide.
	 */
	public String getCharacterEncoding()
	{
		String ret = null;
		if (_headers != null)
		{
			ret = _headers.getCharacterEncoding();
		}
		return ret;
	}
}
