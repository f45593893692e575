/*
 * Returns the header map and request body passed to its constructor unchanged; it keeps the
 * caller's references, so later changes to that map show through.
 */
package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;

import java.util.Map;

public class MessageCorrelationPayloadImpl extends AbstractMessageCorrelationPayload {
	private Map<String, String> _headers;
	ByteStringWrapper _request;
	
	public MessageCorrelationPayloadImpl(Map<String, String> headers, ByteStringWrapper request){
		_headers = headers;
		_request = request;
	}
	
	@Override
	public Map<String, String> getHeaders() {
		return _headers;
	}

	@Override
	public ByteStringWrapper getRequestBody() {
		return _request;
	}

}
