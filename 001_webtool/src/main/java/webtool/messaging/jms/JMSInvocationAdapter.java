/*
 * Presents a JMS request/response message pair through the IInvocation traffic interface. Each
 * side is wrapped in a JMSTracedMessageAdapter the first time it is asked for, and that wrapper is
 * reused afterwards. The setters can replace a cached wrapper, but only with another
 * JMSTracedMessageAdapter.
 */
package webtool.messaging.jms;

import com.ellelia.net.jms.JMSVirtualizeMessagePair;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;

public class JMSInvocationAdapter implements IInvocation {
	private JMSVirtualizeMessagePair _pair;
	private JMSTracedMessageAdapter _request;
	private JMSTracedMessageAdapter _response;
	
	
	/**
	 * Create an adapter with a pair of JMS messages 
	 * @param messagePair the request/response pair to adapt
	 */
	public JMSInvocationAdapter(JMSVirtualizeMessagePair messagePair) {
		this._pair = messagePair;
	}

	public int getTransport() {
		// transport type id for JMS
		return 2;
	}

	public float getTransportVersion() {
		return 0;
	}

	/**
	 * Synchronized so that two first calls cannot each build a separate request wrapper.
	 */
	public synchronized ITracedMessage getRequestMessage() {		
		if (_request == null) {
			_request = new JMSTracedMessageAdapter(_pair.getRequest());
		}
		return _request;
	}

	
	/**
	 * A message of any other type, or null, is ignored, and the current request wrapper stays in
	 * place.
	 */
	public void setRequestMessage(ITracedMessage requestMessage) {
		if (requestMessage instanceof JMSTracedMessageAdapter) {
			this._request = (JMSTracedMessageAdapter) requestMessage;			
		}
	}

	public ITracedMessage getResponseMessage() {
		if (_response == null) {
			_response = new JMSTracedMessageAdapter(_pair.getResponse());
		}
		return _response;
	}

	
	public void setResponseMessage(ITracedMessage responseMessage) {
		if (responseMessage instanceof JMSTracedMessageAdapter) {
			this._response = (JMSTracedMessageAdapter) responseMessage;			
		}
	}

	public long getExecutionTime(){
		return -1;
	}

	
	/**
	 * Not used for JMS 
	 */
	public String getWsdlUrl() {		
		return null;
	}

}
