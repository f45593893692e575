package com.ellelia.db;

/**
 * Told whether each connection a <code>DBConnectionProvider</code> hands out is new or reused.
 */
public interface DBConnectionProviderObserver {

	public void providedNewConnection();

	public void providedExistingConnection();
}
