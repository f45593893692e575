/*
 * Keeps one shared registry of caches and forwards each invalidation call to every registered
 * cache; getInstance creates the single instance on first use.
 */
package com.ellelia.util;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * A central registry for IInvalidatingDataSourceCache objects.
 */
public class CacheRegistry implements IInvalidatingDataSourceCache {

	private static CacheRegistry instance;
	/**
	 * A skip-list set orders and deduplicates entries through compareTo, and its iterators
	 * tolerate caches being registered during an invalidation loop.
	 */
	private Set<IInvalidatingDataSourceCache> caches = new ConcurrentSkipListSet<IInvalidatingDataSourceCache>();

	private CacheRegistry() {}

	public static synchronized CacheRegistry getInstance() {
		if(instance == null)
			instance = new CacheRegistry();

		return instance;
	}


	public void registerCache(IInvalidatingDataSourceCache cache){
		caches.add(cache);
	}

	public boolean unregisterCache(IInvalidatingDataSourceCache cache) {
		return caches.remove(cache);
	}


	public void invalidateAll() {
		for(IInvalidatingDataSourceCache cache : caches) {
			cache.invalidateAll();
		}
	}

	public boolean invalidate(Map<String, String> keyMap) {
		boolean found = false;
		for(IInvalidatingDataSourceCache cache : caches) {
			// The non-short-circuit |= still calls every cache, and found becomes true if any one
			// reports a match: results false, true, false give true.
			found |= cache.invalidate(keyMap);
		}
		return found;
	}

	public int compareTo(IInvalidatingDataSourceCache other) {
		return 0;
	}
}
