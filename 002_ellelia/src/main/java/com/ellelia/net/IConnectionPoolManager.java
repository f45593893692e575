/*
 * Declares one operation that purges a connection pool.
 */
package com.ellelia.net;

public interface IConnectionPoolManager {

	void purgeConnectionPool();

}
