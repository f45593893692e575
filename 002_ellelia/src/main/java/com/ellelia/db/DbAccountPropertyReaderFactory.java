package com.ellelia.db;

import java.util.Properties;

/**
 * Chooses the reader for an imported database properties file by its format version.
 */
public final class DbAccountPropertyReaderFactory {

	private DbAccountPropertyReaderFactory() {
	}

	/**
	 * @param encoded true for the version 1 format, whose password is Base64 encoded
	 */
	public static IDbAccountPropertyReader createReader(DbConfigSettings imported, Properties props,
			boolean encoded) {
		if (encoded) {
			return new DbAccountPropertyEncodedPasswordReader(imported, props);
		}
		return new DbAccountPropertyReader(imported, props);
	}
}
