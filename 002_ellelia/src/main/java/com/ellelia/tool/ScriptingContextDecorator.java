/*
 * Wraps a ScriptingContext and forwards each scripting call shown here to it unchanged, so an
 * abstract subclass overrides only the calls whose behavior it changes while the others pass
 * straight through.
 */
package com.ellelia.tool;

import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public abstract class ScriptingContextDecorator extends ContextDecorator implements ScriptingContext 
{
	/**
	 * Same object handed to the superclass constructor, kept under its ScriptingContext type
	 * because the forwarding methods below need the scripting-specific calls.
	 */
	protected ScriptingContext _scriptingContext;
	
	public ScriptingContextDecorator(ScriptingContext decorated)
	{
		super(decorated);
		_scriptingContext = decorated;
	}
	
	public String getEnvironmentVariableValue(String name)
	{
		return _scriptingContext.getEnvironmentVariableValue(name);
	}

	public String getValue(String dataSourceName, String columnName)
			throws IOException 
	{
		return _scriptingContext.getValue(dataSourceName, columnName);
	}

	public void report(String errorMessage) 
	{
		_scriptingContext.report(errorMessage);
	}
	
	public void report(IEvent event) 
	{
		_scriptingContext.report(event);
	}

	public void reportEvent(String message, String severity) 
	{
		_scriptingContext.reportEvent(message, severity);
	}
	
	public String getValue(String name) 
	{
		return _scriptingContext.getValue(name);
	}

	public boolean setValue(String name, String value) 
	{
		return _scriptingContext.setValue(name, value);
	}

	public File getAbsolutePathFile(String filename) 
	{
		return _scriptingContext.getAbsolutePathFile(filename);
	}

	public Map<String, String> getGeneratedDataSourceValues() 
	{
		return _scriptingContext.getGeneratedDataSourceValues();
	}

	/**
	 * The row index comes straight from the wrapped context; this class keeps no iteration state
	 * of its own.
	 */
	public int getDataSourceRowIndex() 
	{
		return _scriptingContext.getDataSourceRowIndex();
	}
}
