package webtool.util;

import com.ellelia.file.FileUtil;
import com.ellelia.xtest.common.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.auxiliary.AuxiliaryCache;
import org.apache.jcs.auxiliary.disk.indexed.IndexedDiskCache;
import org.apache.jcs.auxiliary.disk.indexed.IndexedDiskCacheAttributes;
import org.apache.jcs.engine.CompositeCacheAttributes;
import org.apache.jcs.engine.ElementAttributes;
import org.apache.jcs.engine.control.CompositeCache;
import org.apache.jcs.engine.logging.CacheEvent;
import org.apache.jcs.engine.logging.behavior.ICacheEvent;
import org.apache.jcs.engine.logging.behavior.ICacheEventLogger;

/**
 * Object cache using JCS. The class provides the default constants used for
 * setting up the cache in the constructor.
 * <p>
 * The cache is backed by an indexed disk cache in a temporary directory.
 */
public class ObjectCache {

  private static final String NL_LRU_MEMORY_CACHE = "org.apache.jcs.engine.memory.lru.LRUMemoryCache"; //$NON-NLS-1$

  /*
   * Composite cache settings: 'maxObjects' is the maximum number of elements
   * kept in the memory cache, 'memoryCacheName' is the class name of the
   * memory cache to use, 'useMemoryShrinker' enables the thread that shrinks
   * the memory cache, 'maxMemoryIdleTimeSeconds' is how long an element may
   * stay idle in memory, 'shrinkerIntervalSeconds' is how often the shrinker
   * runs and 'maxSpoolPerRun' is the maximum number of elements spooled to
   * disk per shrinker run.
   */

  /** Maximum number of objects kept in memory. */
  public static int CACHE_MAX_OBJECTS = 5;

  /**
   * These public fields are read only when a cache is configured, so changing one affects only
   * caches built afterwards.
   */
  public static boolean CACHE_USE_MEMORY_SHRINKER = true;

  public static int CACHE_MAX_MEMORY_IDLE_TIME_SECONDS = 0;

  public static int CACHE_SHRINKER_INTERVAL_SECONDS = 10;

  public static int CACHE_MAX_SPOOL_PER_RUN = -1;

  public static short CACHE_DISK_USAGE_PATTERN = 0;

  /*
   * Element and disk cache settings: elements are eternal and may be spooled
   * to disk; the disk cache settings limit the number of keys, the purgatory
   * and the recycle bin, and control optimization on remove.
   */

  public static boolean ELEMENT_IS_ETERNAL = true; // Don't ever worry about expiration times

  public static int ELEMENT_MAX_LIFE_SECONDS = -1;

  public static int ELEMENT_IDLE_TIME = -1;

  public static boolean ELEMENT_IS_SPOOL = true; // Allow spooling to disk

  public static int DISK_MAX_KEY_SIZE = 500000;

  public static int DISK_MAX_PURGATORY_SIZE = -1;

  public static int DISK_MAX_RECYCLE_BIN_SIZE = 5000;

  public static int DISK_OPTIMIZE_AT_REMOVE_COUNT = -1;

  /** Disk cache directory, must be writable */
  private File _cacheDir = null;

  /** JCS implementation */
  private JCS _impl;

  /**
   * @param cacheName the cache name
   * @param cacheDirName name of the unique temporary directory to create,
   * e.g.: "stringsCache"
   * @throws IOException when unable to get a temporary directory.
   */
  public ObjectCache(final String cacheName, final String cacheDirName) throws IOException {
    // Must be set before line 315, because the disk attributes take their path from _cacheDir.
    _cacheDir = PathUtil.makeUniqueTmpDir(cacheDirName);
    if (_cacheDir == null) {
      throw new IOException("could not create temp folder"); //$NON-NLS-1$
    }
    Logger.getLogger().info("initializing disk caches in " + _cacheDir); //$NON-NLS-1$

    CompositeCacheAttributes cca = new CompositeCacheAttributes();
    configureCompositeCacheAttributes( cca);

    ElementAttributes ea = new ElementAttributes();
    configureElementAttributes( ea);
    // The composite cache owns both attribute sets from here on, so they are fully configured
    // before this call.
    final CompositeCache compositeCache = new CompositeCache( cacheName, cca, ea);
    // Keeps the memory attributes' name equal to the name the composite cache reports.
    cca.setCacheName( compositeCache.getCacheName());

    IndexedDiskCacheAttributes attribs = new IndexedDiskCacheAttributes();
    configureIndexedDiskCacheAttributes( attribs);
    // The disk cache uses the same name as the region, so its files belong to this cache.
    attribs.setCacheName( compositeCache.getCacheName());
    IndexedDiskCache idc = new IndexedDiskCache( attribs, ObjectElementSerializer.getInstance());
    // Disk cache events go to debug, and disk errors go to warn, through XtestEventLogger.
    idc.setCacheEventLogger( new XtestEventLogger());

    // The indexed disk cache is the only auxiliary, so elements spooled from the 5-object LRU
    // memory cache land there.
    compositeCache.setAuxCaches( new AuxiliaryCache[] {
                                                        idc
    });
    _impl = new CacheImpl( compositeCache);

    // Shut down at exit.
    Runtime.getRuntime().addShutdownHook( new Thread() {
      @Override
      public void run() {
        try {
          Logger.getLogger().info("cleaning caches in " + _cacheDir); //$NON-NLS-1$
          // Entries are removed and the cache disposed before the directory is deleted, so the
          // disk files are no longer in use when they go.
          compositeCache.removeAll();
          compositeCache.dispose();
          FileUtil.delete( _cacheDir);
        } catch (Throwable thr) {
          Logger.getLogger().warn( thr);
        }
      } // end run
    });
  } // end ctor


  //////

  // Exposes the JCS constructor that takes a CompositeCache.
  private static final class CacheImpl extends JCS {

    protected CacheImpl( CompositeCache cacheControl) {
      super( cacheControl);
    }
  } // end CacheImpl


  //////

  /**
   * Just print items to the logger.
   */
  private static final class XtestEventLogger implements ICacheEventLogger {

    /**
     * @param source
     * @param region
     * @param eventName
     * @param optionalDetails
     * @param key
     *
     */
    public ICacheEvent createICacheEvent( String source, String region, String eventName, String optionalDetails, Serializable key) {
      ICacheEvent event = new CacheEvent();
      event.setSource(source);
      event.setRegion(region);
      event.setEventName(eventName);
      event.setOptionalDetails(optionalDetails);
      event.setKey( key);
      return event;
    }

    /**
     * Null events are ignored.
     */
    public void logICacheEvent( ICacheEvent event) {
      if (event != null) {
        Logger.getLogger().debug( cacheEventToString( event));
      }
    }

    /**
     * Region and key stay unset, so the log line carries only source, event and details.
     */
    public void logApplicationEvent( String source, String eventName, String optionalDetails) {
      ICacheEvent event = new CacheEvent();
      event.setSource(source);
      event.setEventName(eventName);
      event.setOptionalDetails(optionalDetails);
      logICacheEvent(event);
    }

    /**
     * Errors are always logged at warn, while ordinary events go to debug.
     */
    public void logError( String source, String eventName, String errorMessage) {
      ICacheEvent event = new CacheEvent();
      event.setSource(source);
      event.setEventName(eventName);
      event.setOptionalDetails(errorMessage);
      Logger.getLogger().warn( cacheEventToString( event));
    }

    /**
     * Null fields are left out, and the key is never printed. For example, source "a" and event
     * "b" give "source=a;event=b;". All-null fields give an empty string.
     */
    private String cacheEventToString( ICacheEvent event) {
      StringBuilder ret = new StringBuilder();

      String source = event.getSource();
      String region = event.getRegion();
      String eventName = event.getEventName();
      String details = event.getOptionalDetails();
      if (source != null) {
        ret.append( "source="); //$NON-NLS-1$
        ret.append( source);
        ret.append( ";"); //$NON-NLS-1$
      }
      if (region != null) {
        ret.append("region="); //$NON-NLS-1$
        ret.append( region);
        ret.append( ";"); //$NON-NLS-1$
      }
      if (eventName != null) {
        ret.append("event="); //$NON-NLS-1$
        ret.append( eventName);
        ret.append( ";"); //$NON-NLS-1$
      }
      if (details != null) {
        ret.append( "details="); //$NON-NLS-1$
        ret.append( details);
        ret.append( ";"); //$NON-NLS-1$
      }
      return ret.toString();
    }

  } // end XtestEventLogger


  //////

  /**
   * Applies the memory cache settings to the given attributes.
   */
  public void configureCompositeCacheAttributes( final CompositeCacheAttributes cca) {
    cca.setMaxObjects( CACHE_MAX_OBJECTS);
    cca.setMemoryCacheName( NL_LRU_MEMORY_CACHE);
    cca.setUseMemoryShrinker( CACHE_USE_MEMORY_SHRINKER);
    cca.setMaxMemoryIdleTimeSeconds( CACHE_MAX_MEMORY_IDLE_TIME_SECONDS);
    cca.setShrinkerIntervalSeconds( CACHE_SHRINKER_INTERVAL_SECONDS);
    cca.setMaxSpoolPerRun( CACHE_MAX_SPOOL_PER_RUN);
    cca.setDiskUsagePattern( CACHE_DISK_USAGE_PATTERN);
  }// end method


  /**
   * Applies the element settings to the given attributes.
   */
  public void configureElementAttributes( final ElementAttributes ea) {
    ea.setIsEternal( ELEMENT_IS_ETERNAL);
    ea.setMaxLifeSeconds( ELEMENT_MAX_LIFE_SECONDS);
    ea.setIdleTime( ELEMENT_IDLE_TIME);
    ea.setIsSpool( ELEMENT_IS_SPOOL);
    ea.setIsRemote( false);
    ea.setIsLateral( false);
  }


  /**
   * Applies the disk cache settings to the given attributes.
   */
  public void configureIndexedDiskCacheAttributes( final IndexedDiskCacheAttributes attribs) {
    // Reads _cacheDir, so this is only meaningful after the constructor has created the directory.
    attribs.setDiskPath( FileUtil.attemptCanonicalPath( _cacheDir));
    attribs.setMaxKeySize( DISK_MAX_KEY_SIZE);
    attribs.setMaxPurgatorySize( DISK_MAX_PURGATORY_SIZE);
    attribs.setMaxRecycleBinSize( DISK_MAX_RECYCLE_BIN_SIZE);
    attribs.setOptimizeAtRemoveCount( DISK_OPTIMIZE_AT_REMOVE_COUNT);
  }// end method


  /**
   * @param key Object
   * @param obj Object
   * @throws CacheException
   */
  public void putObject( final Object key, final Object obj) throws CacheException {
    // The key and value go straight to JCS. Entries are eternal, so they leave only by remove,
    // clear or the shutdown hook.
    _impl.put( key, obj);
  }


  /**
   * @param key Object
   * @return Object retrieved from cache
   */
  public Object getObject( final Object key) {
    return _impl.get( key);
  }


  /**
   * @param key Object
   * @throws CacheException
   */
  public void removeObject( final Object key) throws CacheException {
    _impl.remove( key);
  }


  /**
   * @throws CacheException
   */
  public void clearObjects() throws CacheException {
    _impl.clear();
  }


}
