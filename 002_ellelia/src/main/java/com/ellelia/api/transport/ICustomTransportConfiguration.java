package com.ellelia.api.transport;

import com.ellelia.api.ICustomConfiguration;

/**
 * The configuration of a custom transport.
 */
public interface ICustomTransportConfiguration extends ICustomConfiguration
{
  /** Whether a connection is kept open for the next call. */
  boolean isConnectionKeepAlive();
}
