/*
 * Routes JDBC connection, class loader and driver requests through one static
 * IJdbcConnectionFactory that all callers of this class share. It starts as a
 * JdbcConnectionFactory built with the system class loader provider. Any call made after
 * setFactory uses the replacement.
 */
package com.ellelia.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

/**
 * A class used to get a {@link Connection} to a JDBC
 * data source.
 * 
 * 
 */
public class AppJdbcConnectionFactory {
	
	private static IJdbcConnectionFactory factory = new JdbcConnectionFactory(
			new DefaultJdbcClassLoaderProvider());

	public static void setFactory(IJdbcConnectionFactory factory) {
		// A null argument is ignored, so the shared factory keeps its previous value and is never
		// null.
		if (factory != null) {
			AppJdbcConnectionFactory.factory = factory;
		}
	}

	public static Connection getJDBCConnection(String classname, String url,
			String user, String password) throws SQLException {
		return factory.getJDBCConnection(classname, url, user, password);
	}

	public static ClassLoader getJDBCClassLoader() {
		return factory.getJDBCClassLoader();
	}

	public static Driver getDriver(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		return factory.getDriver(className);
	}

	private final static class DefaultJdbcClassLoaderProvider implements IJdbcClassLoaderProvider {
		
		public ClassLoader getClassLoader() {
			return ClassLoader.getSystemClassLoader();
		}
		
	}
	
}
