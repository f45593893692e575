/*
 * Contract for an object that answers a correlated message, as returned by
 * AbstractMessageRouter.findResponder. getResponse fills the message context and returns a boolean
 * result. doDelay receives a start time, the session and the payload. doResponseHeaderOutput
 * receives the session and a response string. Implementations also give a name and a countHit
 * flag.
 */
package com.ellelia.stub.message;

import com.ellelia.net.StubMessageContext;
import com.ellelia.stub.IMessageCorrelationPayload;
import com.ellelia.stub.IStubHeaderProvider;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.MessageSessionCorrelationPayload;
import com.ellelia.stub.StubException;

public interface Responder {
	
	public boolean getResponse(MessageSession messageSession, 
			MessageSessionCorrelationPayload messageCorrelation,
			StubMessageContext<IStubHeaderProvider> messageContext) throws StubException;
	
	public void doDelay(long startTime, MessageSession messageSession, IMessageCorrelationPayload messageCorrelation) 
		throws StubException;
	
	/**
	 * Gets the name of this responder
	 * 
	 * @return The name of this responder
	 */
	public String getName();
	
	void doResponseHeaderOutput(MessageSession messageSession, String responseString) throws StubException;
	
	boolean countHit();
}
