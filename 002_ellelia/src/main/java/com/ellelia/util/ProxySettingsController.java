package com.ellelia.util;

import java.net.URL;

/**
 * Sets up the proxy used to connect to a URL and puts the previous settings back afterwards.
 */
public interface ProxySettingsController {

  /**
   * Sets up the proxy for connecting to <code>url</code>.
   * @return whether a proxy is used
   */
  boolean setProxy(URL url);

  /**
   * Puts back the proxy settings from before {@link #setProxy(URL)}.
   */
  void resetProxy();
}
