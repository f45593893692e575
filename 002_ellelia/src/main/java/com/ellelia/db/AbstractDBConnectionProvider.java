package com.ellelia.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The Class AbstractDBConnectionProvider has the most common methods.
 *
 * 
 */
public abstract class AbstractDBConnectionProvider implements
		DBConnectionProvider {
	
	/** The connection. */
	protected Connection connection;
	
	/** The connection observer. */
	protected static DBConnectionProviderObserver connectionObserver;
	

	/**
	 * Does nothing when there is no connection or it is already closed, so calling this twice, or
	 * before any connection was made, is harmless.
	 */
	public void closeConnection() throws SQLException {
		if (hasExistingConnection()) {
			connection.close();
		}
	}

	/**
	 * Null and closed connections both count as absent, so callers can treat a closed connection
	 * as one that must be recreated.
	 */
	public boolean hasExistingConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Sets the connection observer.
	 * 
	 * @param connectionObserver
	 *            the new connection observer
	 */
	public static void setConnectionObserver(
			DBConnectionProviderObserver connectionObserver) {
		// The field is static, so setting an observer affects every provider instance at once.
		AbstractDBConnectionProvider.connectionObserver = connectionObserver;
	}

	
}
