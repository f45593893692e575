package webtool.util;

import java.io.IOException;

import org.apache.jcs.access.exception.CacheException;

/**
 * By default, this writes the string objects into a temporary directory, then
 * at JVM exit, the files that were there are all deleted. The underlying
 * ObjectCache places a ShutdownHook to ensure that this occurs.
 */
public class StringObjectCache {

  private static final String NL_STRING_OBJECT_CACHE = "stringObjectCache"; //$NON-NLS-1$

  /**
   * Lazily created by getInstance(); its files are cleaned out by the
   * shutdown hook.
   */
  private volatile static ObjectCache _instance;


  /**
   * Cannot be instantiated.
   */
  private StringObjectCache() {
  }


  /**
   * @return The cache instance. Lazy instantiation.
   * @throws IOException when unable to create the cache directory.
   */
  private static ObjectCache getInstance() throws IOException {
    // Double-checked locking; _instance is volatile so other threads see a fully built cache. If
    // construction throws IOException, _instance stays null and the next call tries again.
    if (_instance == null) {
      synchronized (StringObjectCache.class) {
        if (_instance == null) {
          _instance = new ObjectCache( StringObjectCache.class.getName(), NL_STRING_OBJECT_CACHE);
        }
      }
    }
    return _instance;
  }


  /**
   * Put the provided string in the cache.
   * @param str The string object to put in the cache.
   * @return The key of the object in the cache.
   */
  public static Object putString( final String str) {
    // Returns null when the cache cannot be created or the put fails.
    Object ret = null;
    try {
      ObjectCache ic = getInstance();
      // Keys are the decimal form of a shared counter: "0", "1", and so on.
      ret = String.valueOf( getNextId());
      ic.putObject( ret, str);
    } catch (CacheException e) {
      Logger.getLogger().error( e);
    } catch (IOException e) {
      Logger.getLogger().error( e);
    }
    return ret;
  }


  /**
   * @param key Key String
   * @return String -- will return null if object is not a string object.
   */
  public static String getString( final Object key) {
    String ret = null;
    try {
      // A missing key, a non-String value, or a failure to create the cache all yield null.
      Object cacheItem = getInstance().getObject( key);
      if ( cacheItem instanceof String) {
        ret = ( String) cacheItem;
      }
    } catch (IOException e) {
      Logger.getLogger().error( e);
    }
    return ret;
  }


  /**
   * @param key Object
   */
  public static void removeString( final Object key) {
    try {
      getInstance().removeObject( key);
    } catch (IOException e) {
      Logger.getLogger().error( e);
    } catch (CacheException e) {
      Logger.getLogger().error( e);
    }
  }


  // Simple id generator
  private static int nextId = 0;


  private static synchronized int getNextId() {
    // Synchronized so that concurrent putString calls never get the same id. Past
    // Integer.MAX_VALUE the counter wraps to negative values.
    return nextId++;
  }


  /**
   * Clear the keys and objects in the files of course.
   */
  public static void clear() {
    try {
      getInstance().clearObjects();
    } catch (CacheException e) {
      Logger.getLogger().error( e);
    } catch (IOException e) {
      Logger.getLogger().error( e);
    }
  }

}
