/*
 * Singleton ProxySettingsController that applies or clears proxy settings by passing the JVM-wide
 * system properties to ProxyUtil.
 */
package com.ellelia.proxy;

import com.ellelia.util.ProxySettingsController;

import java.net.URL;

public class AppProxySettingsControllerImpl implements ProxySettingsController {

  /**
   * The singleton instance.
   */
  private static AppProxySettingsControllerImpl instance;

  private AppProxySettingsControllerImpl() {
  }

  /**
   * The instance is created lazily on the first call, and later calls return that same instance.
   */
  public static AppProxySettingsControllerImpl getInstance() {
    if (instance == null) {
      instance = new AppProxySettingsControllerImpl();
    }
    return instance;
  }

  @Override
  public boolean setProxy(URL url) {
    return ProxyUtil.applyProxyConfiguration(url, System.getProperties());
  }

  @Override
  public void resetProxy() {
    ProxyUtil.resetProxyBypass(System.getProperties());
  }
}
