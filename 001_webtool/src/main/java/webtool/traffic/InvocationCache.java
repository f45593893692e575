/*
 * Stores Invocations in a lazily created ObjectCache under string keys drawn from a counter,
 * unlinking each from its parent branch while cached and relinking it to the caller's branch on
 * retrieval. Failures are logged, not thrown.
 */
package webtool.traffic;

import com.ellelia.util.Branch;

import java.io.IOException;

import org.apache.jcs.access.exception.CacheException;

import webtool.util.ObjectCache;

public class InvocationCache
{

  private final static String NL_TRAFFIC_CACHE = "trafficcache";

  /**
   * Volatile so the double-checked creation in getInstance never hands out a partly built cache.
   */
  private volatile static ObjectCache _instance = null;
  /**
   * Keys start at "0" and rise by one; clear does not reset this, so later keys never reuse
   * earlier ones.
   */
  private static int nextId = 0;

  private InvocationCache()
  {
  }

  private static ObjectCache getInstance()
      throws IOException
  {
    if (null == _instance)
    {
      synchronized (InvocationCache.class)
      {
        if (null == _instance)
        {
          _instance = new ObjectCache(InvocationCache.class.getName(), NL_TRAFFIC_CACHE);
        }
      }
    }
    return _instance;
  }

  /**
   * Returns the new key, or null after a CacheException, in which case the parent link is put
   * back.
   */
  public static Object putInvocation(Invocation invocation)
  {
    Object ret = null;
    Branch parent = invocation.getParentBranch();
    try
    {
      ObjectCache ic = getInstance();
      ret = String.valueOf(getNextId());
      // This mutates the caller's invocation. getInvocation reattaches it to the branch passed in;
      // a failed put reattaches it to its own.
      invocation.setParentBranch(null); // break link with viewer
      ic.putObject(ret, invocation);
    }
    catch (CacheException e)
    {
      ret = null;
      invocation.setParentBranch(parent);
      Logger.getLogger().error(e);
    }
    catch (IOException e)
    {
      Logger.getLogger().error(e);
    }

    return ret;
  }

  /**
   * Returns null on a miss, a non-Invocation entry, or an IOException.
   */
  public static Invocation getInvocation(Object key, Branch tv)
  {
    Invocation ret = null;
    try
    {
      // getObject may return null, hence the instanceof check
      Object cacheItem = getInstance().getObject(key);
      if(cacheItem instanceof Invocation)
      {
        ret = (Invocation)cacheItem;
        ret.setParentBranch(tv);
      }
    }
    catch (IOException e)
    {
      Logger.getLogger().error(e);
    }
    return ret;
  }

  public static void removeInvocation(Object key)
  {
    try
    {
      getInstance().removeObject(key);
    }
    catch (IOException e)
    {
      Logger.getLogger().error(e);
    }
    catch (CacheException e)
    {
      Logger.getLogger().error(e);
    }
  }

  /**
   * Synchronized so concurrent puts never receive the same key.
   */
  private static synchronized int getNextId()
  {
    return nextId++;
  }

  public static void clear()
  {
    try
    {
      getInstance().clearObjects();
    }
    catch (CacheException e)
    {
      Logger.getLogger().error(e);
    }
    catch (IOException e)
    {
      Logger.getLogger().error(e);
    }
  }
}
