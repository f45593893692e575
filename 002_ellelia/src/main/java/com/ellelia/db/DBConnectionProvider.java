package com.ellelia.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives a database connection, opening it on first use and reusing it after that, and closes
 * it when the run ends.
 */
public interface DBConnectionProvider {

	public Connection getConnection() throws SQLException;

	/**
	 * True when a connection is open.
	 */
	public boolean hasExistingConnection() throws SQLException;

	public void closeConnection() throws SQLException;
}
