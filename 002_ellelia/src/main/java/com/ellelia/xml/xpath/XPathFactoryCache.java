/*
 * Hands out one XPathFactory per thread, created on that thread's first getFactory() call; Saxon's
 * implementation is tried first, with the platform default if constructing it throws.
 */
package com.ellelia.xml.xpath;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import javax.xml.xpath.XPathFactory;

import net.sf.saxon.xpath.XPathFactoryImpl;

/**
 * Implements XPathFactory caching using the Saxon implementation as the
 * default.
 * 
 */
public final class XPathFactoryCache
{
  private XPathFactoryCache()
  {
  }

  final private static Object _newFactoryLock = new Object();

  final private static ThreadLocal<XPathFactory> _localFactory = new ThreadLocal<XPathFactory>()
  {
    public XPathFactory initialValue()
    {
      // One shared lock serializes factory creation across threads; each thread still keeps its
      // own instance.
      synchronized (_newFactoryLock)
      {
        Object o;
        try
        {
          o = new XPathFactoryImpl();
        }
        catch (Throwable t)
        {
          AppLogger.logException(t);
          // Any Throwable from Saxon triggers the platform default, which is then logged.
          o = XPathFactory.newInstance();
          AppLogger.firewall(new StringBuilder("using XPathFactory: ").append(Util.debug(o)).toString());
        }
        return (XPathFactory) o;
      }
    }
  };

  /**
   * Return a thread local XPathFactory.
   * 
   * @return an <code>XPathFactory</code> value
   */
  public static XPathFactory getFactory()
  {
    return _localFactory.get();
  }
}
