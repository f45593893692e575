package webtool.wizard;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;

import java.io.File;
import java.util.Map;

import webtool.app.WebtoolConstants;
import webtool.scripting.DefaultContext;

/**
 * Context of a RuleEnforcer. Its parent is null until setParent is called, report(String) does
 * nothing, and variable and data source lookups are stubs.
 */
public class RuleEnforcerContext extends DefaultContext implements ScriptingContext
{
	private static final String RULE_ENFORCER_TYPE = WebtoolConstants.get("ruleenforcer");
	
	protected Context parent;
	protected RuleEnforcer enforcer;

	public RuleEnforcerContext(RuleEnforcer enforcer)
	{
		this.enforcer = enforcer;
	}
	
	/**
	 * Gets the ContextTyper for a RuleEnforcerContext.
	 * @return String the localized rule enforcer context type
	 */
	public String getContextType()
	{
		return RULE_ENFORCER_TYPE;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getContextName()
	{
	    // enforcer must be non-null; the constructor does not check it.
	    return enforcer.getName();
	}
	
	/**
	 * Gets the parent of this RuleEnforcerContext. 
	 * @return Context the parent context
	 */
	public Context getParentContext()
	{
		return this.parent;
	}

	/**
	 * Returns the RuleEnforcer for this context.
	 * @return RuleEnforcer 
	 */
	public RuleEnforcer getEnforcer()
	{
		return enforcer;
	}
	
	/**
	 * Sets the parent for this RuleEnforcerContext.
	 * @param parentContext instance of the parent.
	 */
	public void setParent(Context parentContext)
	{
		this.parent = parentContext;
	}

    /**
     * {@inheritDoc}
     */
	public String getEnvironmentVariableValue(String name)
    {
        // Lookups at this level always give null, setValue gives false and the row index is 0.
        return null;
    }

    
	/**
     * {@inheritDoc}
     */
	public String getValue(String dataSourceName, String columnName) throws DataSourceException
    {
		return null;
    }


	/**
	 * {@inheritDoc}
	 */
	public void report(String eventText)
	{
		// nothing to do here
	}

	
	/**
     * Reports an IEvent to the Monitor.
     * @param event IEvent passed in to be logged.
     */ 
    public final void report(IEvent event)
    {
        EventLoggerProvider.getEventLogger().log(event, this);
    }

    
	/**
     * Reports an event to the Monitor when the event type is specified.  
     * @param eventName Name of the new event to be logged.
     * @param eventType string that ID type of the eventand used to categorize the
     * event.
     */
    public final void reportEvent(String eventName, String eventType)
    {
        EventLoggerProvider.getEventLogger().log(eventName, eventType, this);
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
