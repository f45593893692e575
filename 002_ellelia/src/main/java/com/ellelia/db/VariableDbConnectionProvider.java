/*
 * Lazily opens a JDBC connection for a DbAccount whose driver, URL, user name and password may
 * hold variables, expanding each through VariableResolverUtil with the given resolver and branch
 * first. Later calls return the inherited connection while one exists, and an optional observer
 * hears whether it was new or reused.
 */
package com.ellelia.db;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;

public class VariableDbConnectionProvider extends
		AbstractDBConnectionProvider {

	private DbAccount account;
	private VariableResolver resolver;
	private Branch parentBranch;
	
	public VariableDbConnectionProvider( DbAccount account, VariableResolver resolver, Branch parentBranch) {
		this.account = account;
		this.resolver = resolver;
		this.parentBranch = parentBranch;
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		if (!hasExistingConnection())
		{
			String driver = resolve(account.getDriver());
			String url = resolve(account.getURL());
			String user = resolve(account.getUsername());
			String password = resolve(account.getPassword());
			// Values are expanded only when opening a connection, so later variable changes apply
			// only on the next new connection.
			connection = AppJdbcConnectionFactory.getJDBCConnection(driver, url, user, password);
			if (connectionObserver != null)
			{
				connectionObserver.providedNewConnection();
			}
		}
		// Reported only when an existing connection is reused, so a first call counts as new only.
		else if (connectionObserver != null)
		{
			connectionObserver.providedExistingConnection();
		}
		return connection;
	}

	/**
	 * On a ParseException the error is logged and the raw, unexpanded string is returned, so
	 * connecting still proceeds with it.
	 */
	private String resolve(String argString) {
		String ret = argString;
		try {
			ret = VariableResolverUtil.resolve( argString, resolver, parentBranch );
		} catch (ParseException e1) {
			logParseException(e1);
		}
		return ret;
	}

	protected void logParseException(ParseException e1) {
		AppLogger.logException( e1 );
	}

}
