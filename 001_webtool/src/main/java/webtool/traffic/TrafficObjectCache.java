/*
 * Keeps traffic objects in one shared, lazily created ObjectCache under string keys taken from an
 * increasing counter, and lets callers fetch, remove or clear them by key. Every method catches
 * cache and I/O errors itself, logs them, and reports failure by returning null or by doing
 * nothing.
 */
package webtool.traffic;

import java.io.IOException;

import org.apache.jcs.access.exception.CacheException;

import webtool.util.ObjectCache;

public class TrafficObjectCache
{
	private static final String NL_TRAFFIC_OBJET_CACHE = "trafficobjcache";
	private static volatile ObjectCache _instance;

	private TrafficObjectCache()
	{
	}

	/**
	 * Double-checked locking; the volatile field makes sure a thread that sees a non-null value
	 * also sees the fully built cache.
	 */
	private static ObjectCache getInstance() throws IOException
	{
		if (_instance == null) {
			synchronized (TrafficObjectCache.class) {
				if (_instance == null) {
					_instance = new ObjectCache(TrafficObjectCache.class
							.getName(), NL_TRAFFIC_OBJET_CACHE);
				}
			}
		}
		return _instance;
	}

	/**
	 * Returns the generated key, for example "0" for the first object and "1" for the next, or
	 * null when the cache cannot be created or the put fails.
	 */
	public static Object putTrafficObject(NamedObjectUsable traffic)
	{
		Object ret = null;
		try {
			ObjectCache cache = getInstance();
			ret = String.valueOf(getNextId());
			cache.putObject(ret, traffic);
		} catch (CacheException e) {
			Logger.getLogger().error(e);
			ret = null;
		} catch (IOException e) {
			Logger.getLogger().error(e);
		}
		return ret;
	}

	public static NamedObjectUsable getTrafficObject(Object key)
	{
		NamedObjectUsable ret = null;
		try {
			Object cacheItem = getInstance().getObject(key);
			// A missing key gives null, which fails instanceof, so the result is null; an entry of
			// any other type also gives null.
			if(cacheItem instanceof NamedObjectUsable) {
				ret = (NamedObjectUsable)cacheItem;
			}
		} catch (IOException e) {
			Logger.getLogger().error(e);
		}
		return ret;
	}

	public static void removeTrafficObject(Object key)
	{
		try {
			getInstance().removeObject(key);
		} catch (IOException e) {
			Logger.getLogger().error(e);
		} catch (CacheException e) {
			Logger.getLogger().error(e);
		}
	}

	private static int nextId = 0;

	/**
	 * Synchronized so that two concurrent puts never receive the same key.
	 */
	private static synchronized int getNextId()
	{
		return nextId++;
	}

	public static void clear()
	{
		try {
			getInstance().clearObjects();
		} catch (CacheException e) {
			Logger.getLogger().error(e);
		} catch (IOException e) {
			Logger.getLogger().error(e);
		}
	}
}
