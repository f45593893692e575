package com.ellelia.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads and sets the JVM-wide default for whether URL connections use caches.
 */
public class URLConnectionTwig {

  private static final String NL_ANY_URL = "http://localhost/"; //$NON-NLS-1$

  private URLConnectionTwig() {}

  public static boolean getDefaultUseCachesTwig() {
    URLConnection c = connection();
    return c == null || c.getDefaultUseCaches();
  }

  public static void setDefaultUseCachesTwig(boolean useCaches) {
    URLConnection c = connection();
    if (c != null) {
      c.setDefaultUseCaches(useCaches);
    }
  }

  /**
   * An unconnected connection, only used to reach the static default.
   */
  private static URLConnection connection() {
    try {
      return new URL(NL_ANY_URL).openConnection();
    } catch (IOException e) {
      AppLogger.logException(e);
      return null;
    }
  }
}
