package com.ellelia.util;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader helpers.
 */
public class ClassLoaderUtil {

  private static final String NL_ADD_URL = "addURL"; //$NON-NLS-1$

  private ClassLoaderUtil() {}

  /**
   * Adds a jar or directory to the search path of a URLClassLoader. If the loader does not allow
   * it, the failure is logged.
   */
  public static void addURL(URLClassLoader loader, URL url) {
    try {
      Method m = URLClassLoader.class.getDeclaredMethod(NL_ADD_URL, URL.class);
      m.setAccessible(true);
      m.invoke(loader, url);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }
}
