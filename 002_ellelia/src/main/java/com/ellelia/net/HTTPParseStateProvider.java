/*
 * Tells the parse loop where HTTP requests and responses begin by matching line prefixes: a known
 * method name followed by a space, or the HTTP version marker. It also spots lines where a new
 * start line begins partway through, after the tail of a previous body, and splitPayloadFromHeader
 * cuts such a line in two. getInstance hands out one shared instance.
 */
package com.ellelia.net;

public class HTTPParseStateProvider extends ParseStateProvider
{
	private static HTTPParseStateProvider _instance;

	private HTTPParseStateProvider()
	{
	}

	/**
	 * Creates the instance on the first call and returns that same one afterward; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static HTTPParseStateProvider getInstance()
	{
		if (_instance == null)
		{
			_instance = new HTTPParseStateProvider();
		}
		return _instance;
	}

	private final static String NL_HTTP = "HTTP/";

	public final static String NL_HTTP1 = "HTTP/1.";

	private final static String NL_HEAD = "HEAD ";

	private final static String NL_GET = "GET ";

	private final static String NL_POST = "POST ";

	private final static String NL_PUT = "PUT ";

	private final static String NL_DELETE = "DELETE ";

	private final static String NL_TRACE = "TRACE ";

	private final static String NL_OPTIONS = "OPTIONS ";

	private final static String NL_CONNECT = "CONNECT ";

	private final static String NL_PATCH = "PATCH ";

	public final static String[] NL_REQUEST_METHODS = { NL_HEAD, NL_GET, NL_POST, NL_PUT, NL_DELETE, NL_TRACE, NL_OPTIONS, NL_CONNECT,
			NL_PATCH };
	
	/**
	 * Returns a two-element array of body tail and start line; for example xyzGET / HTTP/1.1 gives
	 * xyz and GET / HTTP/1.1. Methods are tried in array order, a match at index 0 does not split,
	 * and with no match both elements stay null.
	 */
	public static String[] splitPayloadFromHeader(String line)
	{
		if (line == null) return null;

		String[] ret = new String[2];

		for (int i = 0; i < NL_REQUEST_METHODS.length; ++i)
		{
			int requestBegin = line.indexOf(NL_REQUEST_METHODS[i]);
			if (requestBegin > 0 && line.indexOf(NL_HTTP) > 0)
			{
				ret[0] = line.substring(0, requestBegin);
				ret[1] = line.substring(requestBegin, line.length());
				return ret;
			}
		}
		
		// Falls back to a response line, so abcHTTP/1.1 200 OK splits just before HTTP/1.1.
		int responseBegin = line.indexOf(NL_HTTP1);
		if (responseBegin > 0)
		{
			ret[0] = line.substring(0, responseBegin);
			ret[1] = line.substring(responseBegin, line.length());
		}
		
		return ret;
	}

	@Override
	protected boolean isBeginningOfRequest(String line, ParseState currentState)
	{
		boolean ret = false;
		if (line != null)
		{
			for (int i = 0; i < NL_REQUEST_METHODS.length; ++i)
			{
				if (line.startsWith(NL_REQUEST_METHODS[i]))
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	protected boolean isBeginningOfResponse(String line, ParseState currentState)
	{
		if (line != null && line.startsWith(NL_HTTP))
		{
			return true;
		}
		return false;
	}

	@Override
	protected boolean isEndOfResponseBeginningOfRequest(String line, ParseState currentState)
	{
		boolean ret = false;
		if (line != null)
		{
			for (int i = 0; i < NL_REQUEST_METHODS.length; ++i)
			{
				// Both tests need an index above zero, so a line that starts with the method is a
				// plain request start, not this split case.
				if (line.indexOf(NL_REQUEST_METHODS[i]) > 0 && line.indexOf(NL_HTTP1) > 0)
				{
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	@Override
	protected boolean isEndOfRequestBeginningOfResponse(String line, ParseState currentState)
	{
		if (line != null && line.indexOf(NL_HTTP1) > 0)
		{
			return true;
		}

		return false;
	}
}
