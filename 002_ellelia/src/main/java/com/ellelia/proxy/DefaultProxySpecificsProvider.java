package com.ellelia.proxy;

/**
 * This just returns null, supplying no proxy specifics.
 *
 */
public class DefaultProxySpecificsProvider implements ProxySpecificsProvider {

  @Override
  public ProxySpecifics getProxySpecifics() {
    // Callers must accept null as meaning there are no proxy specifics.
    return null;
  }

}
