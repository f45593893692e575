/*
 * Holds the connection settings for a database account: a driver class name and a close-after-use
 * flag here, with URL, username and password kept in the parent class. Equality, readiness and
 * data-source checks each combine this class's fields with the parent's result. Serialization
 * writes a version byte, then the parent's data, then its own fields, and reading handles an older
 * version 1 layout in which URL, username and password were stored here instead. Driver, URL and
 * username are also exposed as search fields for value replacement.
 */
package com.ellelia.db;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class representing connection properties for DBUnit component.
 * 
 */
public class DbConfigSettings extends ConnectionSettings implements Searchable
{
	// ////////////////////////////////////////////////////////////////////////
	// Constants.
	// ////////////////////////////////////////////////////////////////////////
	private static final int VERSION = 2;

	// ////////////////////////////////////////////////////////////////////////
	// Fields.
	// ////////////////////////////////////////////////////////////////////////
	private String driver;
	/**
	 * Closing after each use is the default, both for new instances and when a serialized stream
	 * has no closeConnection value.
	 */
	private boolean closeConnection = true;

	// ////////////////////////////////////////////////////////////////////////
	// Construction.
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor.
	 */
	public DbConfigSettings()
	{
	}

	// ////////////////////////////////////////////////////////////////////////
	// Properties.
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Get the driver.
	 *
	 * @return the driver.
	 */
	public String getDriver()
	{
		return this.driver;
	}

	/**
	 * Set the driver.
	 *
	 * @param driver The driver value.
	 */
	public void setDriver( final String driver )
	{
		this.driver = driver;
	}

	/**
	 * Gets value indicating whether or not to close connection after each use.
	 * 
	 */
	public boolean getCloseConnection()
	{
		return closeConnection;
	}

	/**
	 * Sets whether or not to close connection after each use.
	 * 
	 * @param closeConnection
	 */
	public void setCloseConnection( boolean closeConnection )
	{
		this.closeConnection = closeConnection;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Public instance methods.
	// ////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------------
	/** Overridden to compare object properties. */
	@Override
	public boolean equals( Object obj )
	{
		// The type check comes before the cast, so null or another type returns false instead of
		// throwing.
		if( !(obj instanceof DbConfigSettings) )
		{
			return false;
		}

		final DbConfigSettings other = (DbConfigSettings) obj;
		// Driver is compared with StringUtil.equals rather than String.equals, since the shown
		// code allows a null driver.
		return (super.equals( obj ) && this.closeConnection == other.closeConnection && StringUtil.equals( this.driver, other.driver ));
	}

	// ------------------------------------------------------------------------
	/**
	 * Determines whether or not this instance can be used.
	 * 
	 * @return flag indicating whether or not the current connection properties are complete
	 */
	@Override
	public boolean isReady()
	{
		// Readiness needs the parent's checks to pass and a driver with content.
		if( super.isReady() && StringUtil.hasContent( driver ) )
		{
			return true;
		}

		return false;
	}

	// ------------------------------------------------------------------------
	// see super
	@Override
	public boolean isUsingDataSource( final Set<String> columns )
	{
		// The driver is checked for column accessors in addition to the fields the parent checks.
		if( super.isUsingDataSource( columns ) || VariableResolverUtil.isUsingAccessorForColumns( columns, this.driver ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Protected instance methods.
	// ////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------------
	@Override
	protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
	{
		// Only versions 1 to VERSION are accepted, and anything outside that range throws
		// UnsupportedVersion before any field is read.
		int version = in.readByteVersion();
		if( version >= 1 && version <= VERSION )
		{
			// Version 1 streams have no parent block, so calling super there would consume this
			// class's driver data as parent fields.
			if( version > 1 )
			{
				super.readExternal( in );
			}

			switch( version )
			{
				case 1:
				case 2:
					driver = in.readEncryptedString( "driver" );
					// In a version 1 stream, URL, username and password follow the driver, and
					// they are moved into the parent through its setters.
					if( version == 1 )
					{
						// move url, username, password to the super for version 1
						setUrl( in.readEncryptedString( "url" ) );
						setUsername( in.readEncryptedString( "username" ) );
						setPassword( in.readEncryptedString( "password" ) );
					}
					// The true here is the fallback when the stream holds no closeConnection
					// entry.
					closeConnection = in.readBoolean( "closeConnection", true );
					break;

				// Unreachable for in-range versions, but it makes a future VERSION bump fail
				// loudly until a case is added for it.
				default:
					throw new UnsupportedVersion( version );
			}
		}
		else
		{
			throw new UnsupportedVersion( version );
		}
	}

	// ------------------------------------------------------------------------
	// see super
	@Override
	protected void writeExternal( SerializationOutput out ) throws IOException
	{
		// The write order (version, parent, driver, flag) must match the version 2 read order in
		// readExternal.
		out.writeByteVersion( VERSION );
		super.writeExternal( out );
		out.writeEncryptedString( driver, "driver" );
		out.writeBoolean( closeConnection, "closeConnection", true );
	}

	// ////////////////////////////////////////////////////////////////////////
	// Implement Searchable.
	// ////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------------
	// @see com.ellelia.util.Searchable#getSearchFields()
	@Override
	public List<SearchField> getSearchFields()
	{
		List<SearchField> fields = new ArrayList<SearchField>();
		// Each anonymous field reads and writes through this instance's accessors, so a replaced
		// value goes straight into the settings. Password is not exposed as a search field.
		fields.add( new SearchField( IReplaceableConstants.DRIVER )
		{
			@Override
			public void setValue( final String v )
			{
				DbConfigSettings.this.setDriver( v );
			}

			@Override
			public String getValue()
			{
				return DbConfigSettings.this.getDriver();
			}
		} );

		fields.add( new SearchField( IReplaceableConstants.URL )
		{
			@Override
			public void setValue( final String v )
			{
				DbConfigSettings.this.setUrl( v );
			}

			@Override
			public String getValue()
			{
				return DbConfigSettings.this.getUrl();
			}
		} );

		fields.add( new SearchField( IReplaceableConstants.USERNAME )
		{
			@Override
			public void setValue( final String v )
			{
				DbConfigSettings.this.setUsername( v );
			}

			@Override
			public String getValue()
			{
				return DbConfigSettings.this.getUsername();
			}
		} );
		return fields;
	}

	// ------------------------------------------------------------------------
	/**
	 * @return the SearchField names that are used to supply values from the message.
	 */
	public static List<String> getSearchFieldNames()
	{
		// These names must stay in step with the fields built in getSearchFields.
		List<String> names = new ArrayList<String>();
		names.add( IReplaceableConstants.DRIVER );
		names.add( IReplaceableConstants.URL );
		names.add( IReplaceableConstants.USERNAME );
		return names;
	}
}
// ////////////////////////////////////////////////////////////////////////////
// END - file: DbConfigSettings.java
// ////////////////////////////////////////////////////////////////////////////
