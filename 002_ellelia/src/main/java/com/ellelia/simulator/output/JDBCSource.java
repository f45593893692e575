package com.ellelia.simulator.output;

import java.sql.Connection;

/**
 * getConnection returns conn as it is, so it is null until a subclass assigns it. Per the Javadoc,
 * that happens in setUp.
 */
public abstract class JDBCSource {

	protected Connection conn;

	/**
	  * Returns the database connection to the JDBC data source.
	  * @return the database connection to the JDBC data source
	  */
	public Connection getConnection() {
		return this.conn;
	}

	/**
	  * Opens a connections to the JDBC data source and prepares the external PreparedStatements.
	  * This must be called before using any other method in the interface.
	  * @throws SimulationOutputException
	  */
	public abstract void setUp() throws SimulationOutputException;

	/**
	  * Closes the connections to the JDBC data source and releases any internal PreparedStatements.
	  * this must be called when done using any other methods in the interface.
	  * @throws SimulationOutputException
	  */
	public abstract void tearDown() throws SimulationOutputException;
}
