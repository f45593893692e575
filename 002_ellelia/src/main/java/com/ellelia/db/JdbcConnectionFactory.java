package com.ellelia.db;

import com.ellelia.db.util.SQLUtil;
import com.ellelia.gui.GuiConstants;
import com.ellelia.util.AppLogger;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The classes use this class in order to get a connection from a jdbc connection string.
 * This class keeps a cache of the instantiated JDBC drivers, keyed by driver class name.
 * 
 * The class loader is supplied by a provider so that this class can load whatever JDBC drivers the user
 * wants whether they come from jar files in the classpath or dirs in the classpath.
 */
public final class JdbcConnectionFactory implements IJdbcConnectionFactory
{
	/** getConnection key value */
	private static final String NL_USER = "user";
	private static final String NL_PASSWORD = "password";
	/**
	 * SQLState 08001 is the standard code for a client that cannot establish a connection. It is
	 * used both for load failures and for a driver that rejects the URL.
	 */
	private static final String NL_NO_SUITABLE_DRIVER_CODE = "08001";
	/** drivers are held through soft references so they can be reclaimed */
	private static final Map<String, SoftReference<Driver>> _drivers = new HashMap<String, SoftReference<Driver>>();
	/**
	 * Factory to tell this class the correct classloader to use 
	 */
	private IJdbcClassLoaderProvider classLoaderFactory;
	
	/**
	 * Constructor
	 * @param classLoaderFactory - A class whose job it is to return a compatible ClassLoader
	 */
	public JdbcConnectionFactory(IJdbcClassLoaderProvider classLoaderFactory)
	{
		this.classLoaderFactory = classLoaderFactory;
	}

	/** 
	 * This method returns a Connection for the given JDBC Url and user credentials.
	 * @param class_name - Class name of the JDBC driver that we're getting the
	 * connection from...    Example, org.gjt.mm.mysql.Driver
	 * @param jdbc_conn_str - JDBC Connection String that looks like this: jdbc:mysql://localhost:3306/atp
	 * @param username - User name to connect with.
	 * @param pwd - Password to use with driver.
	 * @return Connection for the jdbc connection string.
	 * @throws SQLException if there is no driver, or if the connecting failed.
	 */
	@Override
	public Connection getJDBCConnection(String class_name,
			                            String jdbc_conn_str,
			                            String username,
			                            String pwd)
	throws SQLException
	{
		// Members
		Connection connection = null;
		
		try
		{
			// Load the driver.
			Driver jdbc_driver = getDriver( class_name );

			// Establish connection to the database.
			Properties props = new Properties();
			// Properties rejects null keys and values, so a null username or password throws
			// NullPointerException. That is caught below and reported as no suitable driver.
			props.setProperty( NL_USER, username );
			props.setProperty( NL_PASSWORD, pwd );
			// The driver instance is used directly, without DriverManager. connect returns null
			// when the driver does not accept the URL, which is handled after the try.
			connection = jdbc_driver.connect(jdbc_conn_str, props );
		}
		catch ( Exception e )
		{
		    // JDBC connection failed.
		
		    // Don't allow the driver not found exception to pass.  It's not a SQL Exception
		    // but, it's easily converted to one.
		    if ( e instanceof SQLException )
			{
			    // SQLExceptions from the driver pass through unchanged and keep their own state
			    // and message.
			    SQLException sqe= (SQLException)e;
			    throw sqe;
			}
		
		    // Anything else, such as class not found, instantiation failure or a class that is not
		    // a Driver, is logged. It is then replaced by a generic no-suitable-driver error that
		    // does not carry the original cause.
		    AppLogger.logException( e );
			
			throw new SQLException(GuiConstants.get( "no.suitable.driver", new String[] { class_name }),
			                       NL_NO_SUITABLE_DRIVER_CODE);
		}
		
		// A null connection means the driver does not handle this URL format.
		if ( connection == null )
		{
			// Driver does not accept the URL
			throw new SQLException( GuiConstants.get( "no.suitable.driver", new String[]{class_name}),
			                        NL_NO_SUITABLE_DRIVER_CODE);
		}

		// Configure connection.
		SQLUtil.configureConnection( connection);

		// Return connection.
		return connection;
	
	}

	/**
	 * @param classname
	 * 
	 */
	@Override
	public Driver getDriver( String classname ) throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// Load the driver.
		return getDriverStatic(classname, this.classLoaderFactory);
	}

	/**
	 * Synchronized because the driver cache may be accessed by several threads.
	 * 
	 * @param classname - Class name of the Driver to load;
	 */
	private synchronized static Driver getDriverStatic(String classname, IJdbcClassLoaderProvider classLoaderFactory) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		Driver jdbc_driver= null;
		
		// Check if the driver is available in the driver map.
		SoftReference<Driver> softReference = _drivers.get( classname );
		// The cache is static and keyed by class name only, so every factory shares it and the
		// first loader used for a name wins. A soft reference cleared under memory pressure makes
		// the driver load and instantiate again, replacing the entry.
		if (softReference != null) {
    		jdbc_driver = softReference.get();
    		if (jdbc_driver != null) {
                return jdbc_driver;
    		}
        }
		
		Logger.getLogger().debug( "Instantiating new JDBC Driver: " + classname );
		
		// Load the driver.
		ClassLoader classLoader = classLoaderFactory.getClassLoader();
		Class<?> cls = classLoader.loadClass( classname );
		// A class that is not a Driver fails this cast with ClassCastException.
		jdbc_driver = (Driver)cls.newInstance();
		
		// Store the driver in the map.
		_drivers.put( classname, new SoftReference<Driver>( jdbc_driver ) );

		// Return driver.
		return jdbc_driver;
	}

	@Override
	public ClassLoader getJDBCClassLoader()
	{
		return this.classLoaderFactory.getClassLoader();
	}
}
