package com.ellelia.stub.message;

import com.ellelia.stub.HeaderCorrelationCondition;
import com.ellelia.stub.StubException;
import com.ellelia.stub.XMLMessageCorrelationCondition;

/**
 * Message router whose correlations are defined by Java subclasses through
 * XML path and header based responders.
 */
public class AbstractJavaMessageRouter extends AbstractMessageRouter implements StubMessageCorrelator
{
	/**
	 * Uses an empty name; the id passed up is always null for this router.
	 */
	public AbstractJavaMessageRouter() throws StubException
	{
		this("");
	}

	/**
	 * Creates a new AbstractJavaMessageRouter object
	 *
	 * @param name
	 *  The name of the router 
	 * @throws StubException
	 */
	public AbstractJavaMessageRouter(String name) throws StubException 
	{
		// The id is always null here; proxy routers are the ones that pass an id through.
		super(name, null);
		
		// Runs inside the constructor, so overrides of the getters below run before any subclass
		// field initializers or constructor body. Those overrides must not depend on subclass
		// instance fields.
		initCorrelationMap();
	}

	/**
	 * Adds XML path entries first, then header entries. findResponder tries them in that order, so
	 * an XML entry wins over a header entry that also matches.
	 */
	protected void initCorrelationMap() throws StubException
	{
		Responder[] responders = getXMLResponders();
		String[] xpaths = getXMLPaths();
		
		// Pairs responder i with XPath i, so getXMLPaths must return at least as many entries as
		// getXMLResponders.
		for(int i=0; i<responders.length; i++ )
		{	
			XMLMessageCorrelationCondition xmlCorrel = new XMLMessageCorrelationCondition();
			xmlCorrel.setXPathExpression(xpaths[i]);
			
			correlationMechanismMap.add(new CorrelResponderCombo(xmlCorrel, responders[i]));
		}
		
		responders = getHeaderResponders();
		String[] names = getHeaderNames();
		String[] values = getHeaderValues();
		
		// Pairs responder i with header name i and value i. Both name and value arrays need at
		// least as many entries as the responders.
		for(int i=0; i<responders.length; i++ )
		{
			HeaderCorrelationCondition headerCorrel = new HeaderCorrelationCondition();
			headerCorrel.addCondition(names[i], values[i]);

			correlationMechanismMap.add(new CorrelResponderCombo(headerCorrel, responders[i]));
		}
	}

	/**
	 * The defaults return empty arrays, so a plain instance has no correlations and findResponder
	 * returns null.
	 */
	protected Responder[] getXMLResponders() throws StubException
	{
		return new Responder[0];
	}

	protected Responder[] getHeaderResponders() throws StubException
	{
		return new Responder[0];
	}

	public String[] getXMLPaths() throws StubException
	{
		return new String[0];
	}

	public String[] getHeaderNames() throws StubException
	{
		return new String[0];
	}

	public String[] getHeaderValues() throws StubException 
	{
		return new String[0];
	}
	
	/**
	 * Gets the name of the class
	 * 
	 * @return the name of the class
	 */
	public static String getClassName()
	{
		return AbstractJavaMessageRouter.class.getName();
	}

}
