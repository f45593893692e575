package webtool.wizard;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import webtool.app.WebtoolConstants;
import webtool.errview.ExceptionError;
import webtool.scripting.DefaultContext;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

import wizard.rule.OutputComponent;
import wizard.rule.Rule;
import wizard.rule.SetReferenceException;

/**
 *  The Class RuleContext is the context of a particular Rule Set Element. 
 */
public class RuleContext extends DefaultContext implements com.ellelia.api.RuleContext
{
	private static final String UNEXPECTED_PREFIX = "Unexpected: ";

	private static final String RULE_TYPE = WebtoolConstants.get("rule");

	protected RuleEnforcer ruleEnforcer;
	protected Rule rule;
	protected Collection setClients;
	protected GenericEnforcer genericEnforcer;
	/**
	 * Stack of nodes under evaluation; pushNode and popNode must pair up. currentNode,
	 * report(String), report(Throwable) and reportFatalError all peek it, so they throw
	 * EmptyStackException when nothing has been pushed.
	 */
	protected Stack nodes;
	
	public RuleContext(Rule rule, RuleEnforcer ruleEnforcer, GenericEnforcer enforcer)
	{
		this.ruleEnforcer = ruleEnforcer;
		this.rule = rule;
		this.genericEnforcer = enforcer;
		this.nodes = new Stack();
	}
	
	public void setSetClients(Collection theSetClients)
	{
		this.setClients = theSetClients;
	}
	
	/**
	 * Gets the current node in this RuleContext. Either gets the Object on the top of the 
	 * node stack or it extracts the Object from a node provider.
	 * @return Object the Current Node
	 */
	public Object currentNode()
	{
		// The top may be a NodeProvider wrapping the node, and callers get the unwrapped node.
		Object node = nodes.peek();
		
		if (node instanceof NodeProvider)
		{
			node = ((NodeProvider)node).getNode();
		}
		
		return node;
	}
	
	/**
	 * Gets the ContextTyper for a RuleContext.
	 * @return String the localized rule context type
	 */
	public String getContextType()
	{
		return RULE_TYPE;
	}
	
	/**
	 * Gets the ContextName for a RuleContext.
	 * @return String the name of the rule for this RuleContext
	 */
	public String getContextName()
	{
		return rule.getName();
	}
	
	/**
	 * Gets the RuleEnforcerContext. 
	 * @return Context the RuleEnforcerContext object
	 */
	public Context getParentContext()
	{
		// Without an enforcer there is no parent context.
		return (ruleEnforcer == null) ? null : ruleEnforcer.getContext();
	}
	
	/**
	 * Returns the Rule for this RuleContext.
	 * @return Rule instance of Rule for this Object
	 */
	public Rule getRule()
	{
		return rule;
	}
	
	/**
	 * Returns the RuleEnforcer for this RuleContext.
	 * @return RuleEnforcer 
	 */
	public RuleEnforcer getRuleEnforcer()
	{
		return ruleEnforcer;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Collection getCollection(String label) 
	{
	    // setSetClients must have been called first. The first client with a matching label wins,
	    // and its own hits collection is returned, so changes a caller makes show up there.
	    Iterator it = setClients.iterator();
	    while (it.hasNext()) 
	    {
	        SetClient client = (SetClient)it.next();
	        if (client.getLabel().equals(label)) 
	        {
	            return client.hits;
	        }
	        // otherwise, a SetElement was deleted after this rule was compiled
	    }
	    
	    // null when no client carries the label.
	    return null;
	}
	
	/**
	 * Adds a new AppError to the GenericEnforcer's existing AppError.
	 * @param eventText String of the text for the event.
	 */
	public void report(String eventText)
	{
		// Passes the raw stack top, which may still be a NodeProvider, to getLine.
		genericEnforcer.report(getLine(nodes.peek()), eventText);
	}

	/**
	 * Adds a new AppError to the GenericEnforcer's existing AppError.
	 * @param eventText String of the text for the event.
	 * @param currentObject Object representing the page we are currently
	 *            looking at. This can be either a Page or a Map
	 */
	public void report(String eventText, Object currentObject)
	{
		genericEnforcer.report(getLine(currentObject), eventText);
	}

	/**
	 * Reports the text through an output client created for this rule.
	 * @param eventText String of the text for the event.
	 * @param currentObject Object representing the page we are currently
	 *            looking at. This can be either a Page or a Map
	 */
	public void reportAsOutput(String eventText, Object currentObject)
	{
		// A throwaway output component built from this rule's fragment carries the text.
		OutputComponent theComponent = new OutputComponent(rule.getRuleFragment());
		try
		{
			// If the body cannot be set, the output client is still created and run.
			theComponent.setBody(eventText);
		}
		catch (SetReferenceException sre)
		{
			// ignore
		}

		GenericClientCreator clientCreator = genericEnforcer.getClientCreator();
		OutputClient outputClient = clientCreator.createOutputClient(theComponent);

		try
		{
			// Runs regardless of triggers. An interruption restores the thread's interrupt flag
			// and the method returns normally.
			outputClient.acceptIgnoringTriggers(currentObject);
		}
		catch (InterruptedException ie)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reports a fatal Error to the GenericEnforcer.
	 * @param ume the exception to report.
	 */
	public void reportFatalError(UserMethodException ume)
	{
		genericEnforcer.reportFatalError(ume, getLine(nodes.peek()));
	}

	/**
	 * Reports a Throwable object to the GenericEnforcer.
	 * @param any Throwable object.
	 */
	public void report(Throwable any)
	{
		// Needs a non-null ruleEnforcer, unlike getParentContext.
		genericEnforcer.report(new ExceptionError(ruleEnforcer.currPage(), getLine(nodes.peek()), any));
	}
	
	/**
	 * Reports an IEvent to the Monitor.
	 * @param event IEvent passed in to be logged.
	 */ 
	public final void report(IEvent event)
	{
	    EventLoggerProvider.getEventLogger().log(event, (ScriptingContext)this);
	}
	
	/**
	 * Reports an event to the Monitor when the event type is specified.  
	 * @param eventName Name of the new event to be logged.
	 * @param eventType string that will be used to categorize the event. Another arbitrary ID 
	 * that represents the event type.
	 */
	public final void reportEvent(String eventName, String eventType)
	{
	    EventLoggerProvider.getEventLogger().log(eventName, eventType, (ScriptingContext)this);
	}
	
	/**
	 * Gets the line number relative to the object passed in.
	 * @param currentObject same object that can be passed in as a trigger
	 */
	public int getLine(Object currentObject)
	{
		return genericEnforcer.getLine(currentObject);
	}

	/**
	 * Pushes a node on to the top of the node stack.
	 * @param node server side instance of rule context node.
	 */
	public void pushNode(Object node)
	{
		nodes.push(node);
	}

	/**
	 * Removes the node from the top of the node stack.
	 * @return Object the popped node.
	 */
	public Object popNode()
	{
		return nodes.pop();
	}
	
	/**
	 * Gets the set clients for this RuleContext.
	 * @return Collection the #RuleContext.setClients.
	 */
	public Collection getSetClients()
	{
		return setClients;
	}

	/**
	 * Gets the GenericEnforcer for this Rule Context.
	 * @return GenericEnforcer this RuleContext's #GenericEnforcer
	 */
	public GenericEnforcer getGenericEnforcer()
	{
		return genericEnforcer;
	}

	/**
	 * Returns the URL of the file being tested by this RuleContext. 
	 * Extracts information from WebItemReferences to return the correct string.
	 * @return String containing the correct url of the file currently being tested.
	 */
	public String getCurrentFile()
	{	
		// Resolution order is the WebItem's URL first, then by reference type. A null reference or
		// an unknown type is logged and yields null.
		WebItemReference ref = ruleEnforcer.currPage();
		WebItem wi = null;
		
		if( ref != null )
		{
			wi = ref.getWebItem();
		}
		
		String url = null;
		
		if (wi != null)
		{
			url = wi.getURL();
		}
		else if (ref instanceof FileReference)
		{
			File f = ((FileReference)ref).getFile();
			try 
			{
				// If canonicalization fails, the file as given is used.
				f = f.getCanonicalFile();
			}
			catch (IOException ioe)
			{
				// ignore
			}
			try 
			{
				url = f.toURL().toString();
			}
			catch (MalformedURLException me)
			{
				AppLogger.logException(me);
				// Fall back to a plain path when no URL can be formed.
				url = f.getAbsolutePath();
			}
		}
		else if (ref instanceof URLReference)
		{
			url = ((URLReference)ref).getURL().toString();
		}
		else if (ref instanceof NamedReference)
		{
			url = ((NamedReference)ref).getName();
		}
		else
		{	
			AppLogger.firewall(UNEXPECTED_PREFIX + 
					Util.debugString(ref));	
		}
		
		return url;
	}

    /**
     * {@inheritDoc}
     */
	public String getCurrentFileEncoding()
	{
		return genericEnforcer.getCurrentDataEncoding();
    }


    
    /**
     * {@inheritDoc}
     */
    public String getEnvironmentVariableValue(String name)
    {
        // This context has no environment variables, data sources or global variables. Lookups
        // give null, setValue gives false and the row index is 0.
        return null;
    }

    
    /**
     * {@inheritDoc}
     */
	public String getValue(String dataSourceName, String columnName) 
		throws DataSourceException
    {
		return null;
    }


	/**
	 * {@inheritDoc}
	 */
	public String getValue(String globalVarName)
	{
		return null;
	}

	
	/**
     * {@inheritDoc}
     */
	public boolean setValue(String variableName, String value)
	{
		return false;
	}
	
	/**
     * {@inheritDoc}
     */
	public final File getAbsolutePathFile(String name)
	{
		return FileUtil.getFileFromString(name, FileUtil.getBaseFile(this));
	}


	/**
     * {@inheritDoc}
     */
    public int getDataSourceRowIndex()
    {
        return 0;
    }


	/**
     * {@inheritDoc}
     */
    public Map<String, String> getGeneratedDataSourceValues()
    {
        return null;
    }
}
