/*
 * Keeps one process-wide list of connection pool managers; non-null managers are appended on
 * registration, and a purge asks each registered one, in registration order, to purge its pool.
 */
package com.ellelia.net;

import com.ellelia.util.Util;

import java.util.Iterator;
import java.util.Vector;

/**
 * Aggregates calls to manage /reset IConnectionPoolManager objects.
 */

public class ConnectionPoolCompositeManager {

	/**
	 * Duplicates are not checked, so a manager added twice is purged twice.
	 */
	private final static Vector<IConnectionPoolManager> _pool = new Vector<IConnectionPoolManager>();

	public static void addConnectionPoolManager(IConnectionPoolManager connPoolManager)
	{
		if (connPoolManager != null)
		{
			_pool.add(connPoolManager);
			Logger.getLogger().debug("Added an IConnectionPoolManager: " + Util.debug(connPoolManager));
		}
		else
		{
			Logger.getLogger().debug("Attempted to add null IConnectionPoolManager object");
		}
	}

	public static void purgeConnectionPool()
	{
		// Iterating a copy keeps managers added mid-purge from breaking the loop; they are skipped
		// this pass.
		Iterator<IConnectionPoolManager> it = new Vector<IConnectionPoolManager>(_pool).iterator();
		while (it.hasNext())
		{
			IConnectionPoolManager mgr = it.next();
			mgr.purgeConnectionPool();
		}
	}
}
