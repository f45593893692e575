/*
 * Integer status codes for ChannelState; a new ChannelState starts at AVAILABLE.
 */
package com.ellelia.monitor.deployable.api.state;

public interface ChannelStates
{
  public static final int UNAVAILABLE = 1;
  public static final int AVAILABLE = 2;
}
