package com.ellelia.stub;

import java.util.Map;

/**
 * HTTP-specific correlation data, delegated to the session on every call rather than copied.
 */
public class HTTPMessageSessionCorrelationPayload extends MessageSessionCorrelationPayload implements IHTTPMessageCorrelationPayload
{

	/**
	 * Initialize constructor with reference to HTTPMessageSession.
	 * 
	 * @param httpMessageSession HTTPMessageSession to get MessageCorrelation information.
	 */
	public HTTPMessageSessionCorrelationPayload(HTTPMessageSession httpMessageSession)
	{
		super(httpMessageSession);
	}

	/**
	 * @return URL parameters
	 */
	@Override
	public Map<String, String[]> getUrlParameters()
	{
		return getHTTPMessageSession().getParameterMap();
	}

	/**
	 * Request URI
	 * 
	 * @return the Request URI
	 */
	@Override
	public String getRequestURI()
	{
		return getHTTPMessageSession().getRequestURI();
	}

	/**
	 * Get method name
	 * 
	 * @return method
	 */
	@Override
	public String getMethod()
	{
		return getHTTPMessageSession().getRequestMethod();
	}

	/**
	 * The cast holds because the only constructor accepts an HTTPMessageSession.
	 */
	private HTTPMessageSession getHTTPMessageSession()
	{
		return (HTTPMessageSession)_messageSession;
	}

}
