/*
 * Adapts a script context into the conversion context given to custom XML converters. Only
 * getConfiguration is answered locally, returning the custom XML configuration passed in. Every
 * other call goes to the wrapped ScriptingContext unchanged, with the same arguments and return
 * value. This covers variables, data source values, reporting, file paths, the context hierarchy
 * and the key-value store. The adapter keeps no state of its own beyond the two references.
 */
package com.ellelia.extension.message;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.message.IConversionContext;
import com.ellelia.api.message.ICustomXMLConverterConfiguration;
import com.ellelia.xml.convert.custom.CustomXMLConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class CustomXMLConversionContext implements IConversionContext
{
    /**
     * Returned as the converter configuration; it must implement ICustomXMLConverterConfiguration,
     * as getConfiguration relies on.
     */
    private CustomXMLConfiguration _config;
    /**
     * Target of every forwarded call.
     */
    private ScriptingContext _context;

    public CustomXMLConversionContext(CustomXMLConfiguration config, ScriptingContext context)
    {
        // Neither argument is checked, so a null context surfaces as a NullPointerException on the
        // first forwarded call.
        _config = config;
        _context = context;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#getConfiguration()
     */
    @Override
	public ICustomXMLConverterConfiguration getConfiguration()
    {
        return _config;
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#getEnvironmentVariableValue(java.lang.String)
     */
    @Override
	public String getEnvironmentVariableValue( String name )
    {
        return _context.getEnvironmentVariableValue( name );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#getValue(java.lang.String, java.lang.String)
     */
    @Override
	public String getValue( String dataSourceName, String columnName ) throws IOException
    {
        // An IOException from the wrapped context propagates to the converter.
        return _context.getValue( dataSourceName, columnName );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#report(java.lang.String)
     */
    @Override
	public void report( String message )
    {
        _context.report( message );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#report(com.ellelia.api.IEvent)
     */
    @Override
	public void report( IEvent event )
    {
        _context.report( event );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#reportEvent(java.lang.String, java.lang.String)
     */
    @Override
	public void reportEvent( String message, String type )
    {
        _context.reportEvent( message, type );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#getValue(java.lang.String)
     */
    @Override
	public String getValue( String variableName )
    {
        return _context.getValue( variableName );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#setValue(java.lang.String, java.lang.String)
     */
    @Override
	public boolean setValue( String variableName, String value )
    {
        // The wrapped context's boolean result is passed back as is.
        return _context.setValue( variableName, value );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#getAbsolutePathFile(java.lang.String)
     */
    @Override
	public File getAbsolutePathFile( String fileName )
    {
        return _context.getAbsolutePathFile( fileName );
    }

    /* (non-Javadoc)
     * @see com.ellelia.api.message.IConversionContext#getGeneratedDataSourceValues()
     */
    @Override
	public Map<String, String> getGeneratedDataSourceValues()
    {
        return _context.getGeneratedDataSourceValues();
    }

    @Override
	public int getDataSourceRowIndex()
    {
        return _context.getDataSourceRowIndex();
    }

    @Override
	public Context getParentContext()
    {
        // The context navigation methods from here on return the wrapped context's Context objects
        // directly, not adapters.
        return _context.getParentContext();
    }

    @Override
	public Context getContextContaining( String key )
    {
        return _context.getContextContaining( key );
    }

    @Override
	public Context getNamedContext( String name )
    {
        return _context.getNamedContext( name );
    }

    @Override
	public Context getContext( String type )
    {
        return _context.getContext( type );
    }

    @Override
	public String getContextType()
    {
        return _context.getContextType();
    }

    @Override
	public String getContextName()
    {
        return _context.getContextName();
    }

    @Override
	public void clear()
    {
        _context.clear();
    }

    @Override
	public Object get( String key )
    {
        return _context.get( key );
    }

    @Override
	public Object get( String key, boolean fromProject )
    {
        // The fromProject flag is passed through without interpretation here.
        return _context.get( key, fromProject );
    }

    @Override
	public Object put( String key, Object value )
    {
        return _context.put( key, value );
    }

    @Override
	public Object put( String key, Object value, boolean inProject )
    {
        return _context.put( key, value, inProject );
    }

    @Override
	public Iterator<String> getKeys()
    {
        // The iterator comes straight from the wrapped context.
        return _context.getKeys();
    }

}
