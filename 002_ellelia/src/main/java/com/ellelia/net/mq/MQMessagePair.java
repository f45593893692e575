package com.ellelia.net.mq;

/**
 * Object holding a request and its response.
 * 
 */
public class MQMessagePair {
	private MQMessageData _request;
	private MQMessageData _response;

	/**
	 * The request is fixed at construction. The response stays null until setResponse is called.
	 */
	public MQMessagePair(MQMessageData request) {
		_request = request;
	}

	/**
	 * The original request.
	 * 
	 * @return original request
	 */
	public MQMessageData getRequest() {
		return _request;
	}

	/**
	 * @return response or <code>null</code> if the response was not yet
	 *         set
	 */
	public MQMessageData getResponse() {
		return _response;
	}

	public void setResponse(MQMessageData response) {
		_response = response;
	}
}
