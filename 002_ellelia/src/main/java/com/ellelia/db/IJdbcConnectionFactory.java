package com.ellelia.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

/**
 * Creates JDBC connections from a driver class name, a URL and credentials.
 */
public interface IJdbcConnectionFactory {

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
	public Connection getJDBCConnection(String class_name,
			                            String jdbc_conn_str,
			                            String username,
			                            String pwd) throws SQLException;
	
	/**
	 * 
	 * @return The ClassLoader used to load JDBC drivers
	 */
	public ClassLoader getJDBCClassLoader();

	/**
	 * Loads and instantiates the named driver class. The declared exceptions are those of
	 * reflective loading and construction.
	 */
	public Driver getDriver(String classname) throws InstantiationException, IllegalAccessException, ClassNotFoundException;
	
}
