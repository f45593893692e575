package com.ellelia.data;

import com.ellelia.util.CacheRegistry;
import com.ellelia.util.IInvalidatingDataSourceCache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The default constructor keeps insertion order, so the eldest entry is the earliest inserted and
 * get does not refresh an entry. Each instance registers itself with CacheRegistry and unregisters
 * in finalize.
 */
public class LRUCache extends LinkedHashMap<String, DataSourcePosition> implements IInvalidatingDataSourceCache {
    private static final int CACHE_MAX_SIZE = 100000;

    private int max = CACHE_MAX_SIZE;

    public LRUCache() {
        super();
        Logger.getLogger().debug("Registering LRU cache");
        CacheRegistry.getInstance().registerCache(this);
    }

    public void setMaxSize(int maxSize) {

        // Sizes above 100000 clamp to 100000. Other sizes get one extra slot, so setMaxSize(10)
        // keeps up to 11 entries.
        if (maxSize > CACHE_MAX_SIZE) {
            max = CACHE_MAX_SIZE;
        } else {
            max = maxSize + 1;
        }

    }

    /**
     * Builds a key by concatenating the values of a set of map entries.
     *
     * @param set
     * @return the key
     */
    public static String getKey(Set<Map.Entry<String, String>> set) {
        // Values are joined in the set's iteration order, each prefixed with its length (or '-' when
        // null), so the values "ab","c" and "a","bc" give different keys.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            String entryValue = entry.getValue();
            if (entryValue == null) {
                sb.append('-');
            } else {
                sb.append(entryValue.length()).append(':').append(entryValue);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a key by concatenating the values of a Map.
     *
     * @param map
     * @return the key
     */
    public String getKey(Map<String, String> map) {
        return getKey(map.entrySet());
    }

    /**
     * @param map
     *
     * @return true if the element was successfully invalidated
     */
    @Override
    public boolean invalidate(Map<String, String> map) {

        String key = getKey(map);
        if (key != null) {
            Object removed = remove(key);
            // Returns true only if an entry existed with a non-null value.
            if (removed != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * clears the cache.
     */
    @Override
    public void invalidateAll() {
        clear();
    }

    protected boolean removeEldestEntry(Map.Entry<String, DataSourcePosition> eldest) {
        // LinkedHashMap calls this after each put, so at most one entry is evicted per insertion.
        if (size() > max) {
            return true;
        }
        return false;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            CacheRegistry.getInstance().unregisterCache(this);
            Logger.getLogger().debug("LRU cache unregistered");
        } finally {
            super.finalize();
        }
    }

    public int compareTo(IInvalidatingDataSourceCache o) {
        // Orders caches by identity. Two distinct caches with equal identity hashes both compare
        // as -1.
        return ((this == o) ? 0 : ((System.identityHashCode(this) > System.identityHashCode(o)) ? 1 : -1));
    }

}
