package com.ellelia.stub;

import java.util.Map;

/**
 * Adds HTTP request data (URL parameters, URI and method) to the generic correlation payload.
 */
public interface IHTTPMessageCorrelationPayload extends IMessageCorrelationPayload
{
	/**
	 * Get URL parameters
	 * 
	 * @return the url parameters
	 */
	public Map<String, String[]> getUrlParameters();
	
	/**
	 * Request URI
	 * 
	 * @return the Request URI
	 */
	public String getRequestURI();
	
	/**
	 * Get method name
	 * 
	 * @return method
	 */
	public String getMethod();
}
