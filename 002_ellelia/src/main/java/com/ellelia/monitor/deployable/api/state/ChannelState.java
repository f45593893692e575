/*
 * Holds a channel's status as one of the ChannelStates codes, starting at AVAILABLE, plus
 * free-text details that start as null.
 */
package com.ellelia.monitor.deployable.api.state;

public class ChannelState implements ChannelStates
{
  protected int stateValue = AVAILABLE;
  protected String details;

  public int getStateValue()
  {
    return stateValue;
  }

  public void setStateValue(int stateValue)
  {
    // Any int is accepted; nothing checks it against the ChannelStates codes.
    this.stateValue = stateValue;
  }

  public String getDetails()
  {
    return details;
  }

  public void setDetails(String details)
  {
    this.details = details;
  }
}
