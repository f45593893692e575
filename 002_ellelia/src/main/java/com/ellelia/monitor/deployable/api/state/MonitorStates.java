/*
 * Integer status codes for MonitorState, with UNKNOWN as zero and the starting value. These
 * numbers differ from those in ChannelStates.
 */
package com.ellelia.monitor.deployable.api.state;

public interface MonitorStates
{
  public static final int UNKNOWN = 0;
  public static final int COMPLETELY_AVAILABLE = 1;
  public static final int PARTIALLY_AVAILABLE = 2;
  public static final int UNAVAILABLE = 3;
  public static final int TIMEOUT = 4;
  public static final int EMPTY = 5;
}
