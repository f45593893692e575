/*
 * Copies the driver, URL, username, password and close-connection values from a Properties object
 * into a DbConfigSettings. read() runs one protected step per key, so subclasses can replace the
 * handling of a single key without touching the rest. Every step writes the value straight to the
 * settings, including null when the key is absent.
 */
package com.ellelia.db;

import java.util.Properties;

/**
 * Reads DB properties and fills a DbAccount representing these properties
 *
 */
public class DbAccountPropertyReader implements IDbAccountPropertyReader
{
    //==========================================================================
    // Constants
    //==========================================================================
    protected static final String NL_DRIVER          = "driver";
    /**
     * These keys must match what the account writes when it saves its properties, or a saved file
     * would read back empty.
     */
    protected static final String NL_URL             = "url";
    protected static final String NL_USERNAME        = "username";
    protected static final String NL_PASSWORD        = "password";
    protected static final String NL_CLOSE_CONNECTION = "close.connection";

    //==========================================================================
    // Members
    //==========================================================================
    protected DbConfigSettings _imported;
    /**
     * Shared with subclasses, which read from the same Properties object in their overridden
     * steps.
     */
    protected Properties _props;

    //==========================================================================
    // Methods
    //==========================================================================
    public DbAccountPropertyReader( DbConfigSettings imported, Properties props)
    {
        _imported = imported;
        _props = props;
    }

    /**
     * Each step writes to the settings on its own, so a failure in one overridden step does not
     * stop the later ones from running.
     */
    @Override
	public void read()
    {
    	readDriver();
    	readURL();
    	readUsername();
    	readPassword();
    	readCloseConnection();
    }

    protected void readDriver()
    {
        _imported.setDriver(_props.getProperty( NL_DRIVER));        
    }

    protected void readURL()
    {
        _imported.setUrl(_props.getProperty( NL_URL));        
    }

    protected void readUsername()
    {
        _imported.setUsername(_props.getProperty( NL_USERNAME));        
    }

    protected void readPassword( )
    {
        _imported.setPassword(_props.getProperty( NL_PASSWORD));        
    }
    
    protected void readCloseConnection()
    {
    	// Surrounding spaces are trimmed first, because Boolean.valueOf accepts only an exact
    	// case-insensitive match.
    	String value = _props.getProperty(NL_CLOSE_CONNECTION);
    	if( value != null ) {
    		value = value.trim();
    	}
    	// A missing key or any text other than "true" gives false, so an absent key turns
    	// connection closing off even though the settings default it to true; " TRUE " trims to
    	// "TRUE" and gives true.
    	_imported.setCloseConnection( Boolean.valueOf( value ).booleanValue() );
    }
}
