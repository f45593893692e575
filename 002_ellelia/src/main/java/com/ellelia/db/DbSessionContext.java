package com.ellelia.db;

/**
 * A run context that keeps one database connection provider per account, so that the tests of
 * a run share connections; they are closed when the run ends.
 */
public interface DbSessionContext {

	/**
	 * @return the provider kept for <code>account</code>, or null
	 */
	public DBConnectionProvider getDbConnectionProvider(DbAccount account);

	public void setDbConnectionProvider(DbAccount account, DBConnectionProvider provider);
}
