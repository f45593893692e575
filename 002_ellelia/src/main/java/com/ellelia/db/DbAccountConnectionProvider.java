package com.ellelia.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The Class DbAccountConnectionProvider communicates with real
 * database through connection settings(DbAccount).
 *
 * 
 */
public class DbAccountConnectionProvider extends AbstractDBConnectionProvider {

	/** The account. */
	private DbAccount account;

	/**
	 * Instantiates a new DB account connection provider.
	 * 
	 * @param account
	 *            an DbAccount instance
	 */
	public DbAccountConnectionProvider(DbAccount account) {
		this.account = account;
	}

	/**
	 * Reuses the open connection and creates one only when none exists or it was closed. The
	 * observer is told of either the new or the existing connection, never both.
	 */
	public Connection getConnection() throws SQLException {
		if (!hasExistingConnection()) {
			connection = createConnection(account);
			if (connectionObserver != null) {
				connectionObserver.providedNewConnection();
			}
		} else if (connectionObserver != null) {
			connectionObserver.providedExistingConnection();
		}
		return connection;
	}

	/**
	 * Creates the connection.
	 * 
	 * @param account
	 *            the account
	 * @return the connection
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static Connection createConnection(DbAccount account) throws SQLException {
		// The values come from imported or local settings depending on the account's useImport
		// flag, with the driver trimmed.
		return AppJdbcConnectionFactory.getJDBCConnection(account.getDriver(), 
				account.getURL(), account.getUsername(), account.getPassword());
	}

}
