package com.ellelia.db;

/**
 * Reads database settings (driver, URL, credentials) from imported properties into a
 * <code>DbConfigSettings</code>.
 */
public interface IDbAccountPropertyReader {

	public void read();
}
