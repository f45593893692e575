/*
 * Supplies the class loader that JDBC driver classes are loaded through.
 */
package com.ellelia.db;

public interface IJdbcClassLoaderProvider {

	public ClassLoader getClassLoader();
}
