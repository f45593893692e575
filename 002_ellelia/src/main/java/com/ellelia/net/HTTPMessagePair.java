/*
 * Pairs a request with its response; the response starts unset and is filled in later, and the
 * request may be null.
 */
package com.ellelia.net;

public class HTTPMessagePair
{
	private HTTPMessage _request;
	private HTTPMessage _response;

	public HTTPMessagePair(HTTPMessage request)
	{
		_request = request;
	}

	public HTTPMessage getRequest()
	{
		return _request;
	}

	public HTTPMessage getResponse()
	{
		return _response;
	}

	public void setResponse(HTTPMessage response)
	{
		_response = response;
	}
}
