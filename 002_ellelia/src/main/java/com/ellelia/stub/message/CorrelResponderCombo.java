/*
 * Pairs one correlation mechanism with the responder it selects. AbstractMessageRouter keeps these
 * in order and returns the responder of the first match.
 */
package com.ellelia.stub.message;

import com.ellelia.stub.CorrelationMechanism;

public class CorrelResponderCombo 
{
	private CorrelationMechanism correl;
	private Responder responder;
	
	public CorrelResponderCombo(CorrelationMechanism c, Responder r)
	{
		correl = c;
		responder = r;
	}
	
	public CorrelationMechanism getCorrelationMechanism()
	{
		return correl;
	}
	
	public Responder getResponder()
	{
		return responder;
	}

}
