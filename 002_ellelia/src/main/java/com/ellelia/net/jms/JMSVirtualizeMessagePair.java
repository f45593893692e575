/*
 * Holds one request, fixed at construction, and its response, which stays null until setResponse
 * is called and can be replaced later.
 */
package com.ellelia.net.jms;

/** Represents a request and its response, using JMS-specific types. */
public class JMSVirtualizeMessagePair {
	private final JMSVirtualizeMessageData _request;
	private JMSVirtualizeMessageData _response;
	
	public JMSVirtualizeMessagePair(JMSVirtualizeMessageData request) {
		_request=request;			
	}
	
	public JMSVirtualizeMessageData getRequest(){
		return _request;
	}
	
	public JMSVirtualizeMessageData getResponse(){
		return _response;
	}
	
	public void setResponse(JMSVirtualizeMessageData response){
		_response = response;
	}
}
