package com.ellelia.util;

import java.net.URL;

/**
 * Sets up the proxy used to connect to a URL and puts the previous settings back afterwards.
 */
public interface ProxySettingsController {

  void setProxy(URL url);

  void resetProxy();
}
