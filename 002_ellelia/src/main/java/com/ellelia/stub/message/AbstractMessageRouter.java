package com.ellelia.stub.message;

import com.ellelia.stub.CorrelationMechanism;
import com.ellelia.stub.MessageSessionCorrelationPayload;
import com.ellelia.stub.StubException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Base for routers that hold an ordered list of correlation/responder pairs.
 */
public abstract class AbstractMessageRouter
{
	protected String _name;
	protected String _id;
	protected Collection<CorrelResponderCombo> correlationMechanismMap;
	
	/**
	 * Creates a new AbstractMessageRouter object
	 * 
	 * @param name
	 *            The name of the router
	 * @param id
	 *            The id of the router
	 * @throws StubException
	 */
	public AbstractMessageRouter(String name, String id) throws StubException
	{
		_name = name;
		// A LinkedList keeps insertion order, which sets the order in which findResponder tries
		// entries.
		correlationMechanismMap = new LinkedList<CorrelResponderCombo>();
		
		_id = id;
	}

	/**
	 * Gets the name of the router
	 * 
	 * @return The name of the router
	 */
	public String getName()
	{
		return _name;
	}
	
	public String getId()
	{
		return _id;
	}

	/**
	 * Finds the responder of the first correlation mechanism that matches the
	 * given payload.
	 * 
	 * @param messageCorrelation
	 *            The correlation payload of the incoming message
	 * @return The matching responder, or null if none matches
	 * @throws StubException
	 */
	public Responder findResponder(MessageSessionCorrelationPayload messageCorrelation) throws StubException
	{
		// First match wins in insertion order. A later entry that also matches is never reached.
		for (Iterator i = correlationMechanismMap.iterator(); i.hasNext(); )
		{
			CorrelResponderCombo entry = (CorrelResponderCombo)i.next();
			
			CorrelationMechanism cm = entry.getCorrelationMechanism();
			if (cm.matches(messageCorrelation, null))
				return entry.getResponder();
		}
		
		return null;
	}
	
	/**
	 * Gives direct access to the live list's iterator, so callers can remove entries through it.
	 */
	public Iterator<CorrelResponderCombo> correlationIterator()
	{
		return correlationMechanismMap.iterator();
	}
	
}
