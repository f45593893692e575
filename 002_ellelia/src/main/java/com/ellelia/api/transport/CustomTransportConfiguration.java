package com.ellelia.api.transport;

import com.ellelia.api.ICustomConfiguration;

/**
 * The configuration a custom transport gets for a call: the values the user set for the
 * transport.
 */
public class CustomTransportConfiguration implements ICustomConfiguration
{
  private final ICustomTransportConfiguration config;

  /**
   * @param config the transport's saved configuration; null gives an empty one
   */
  public CustomTransportConfiguration(ICustomTransportConfiguration config)
  {
    this.config = config;
  }

  public String getString(String key)
  {
    return config == null ? null : config.getString(key);
  }

  public void setString(String key, String value)
  {
    if (config != null)
      config.setString(key, value);
  }

  public void remove(String key)
  {
    if (config != null)
      config.remove(key);
  }

  /** Whether a connection is kept open for the next call. */
  public boolean isConnectionKeepAlive()
  {
    return config != null && config.isConnectionKeepAlive();
  }
}
