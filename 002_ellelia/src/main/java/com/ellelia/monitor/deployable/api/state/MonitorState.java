/*
 * Holds a monitor's status as one of the MonitorStates codes, starting at UNKNOWN, plus free-text
 * details that start as null.
 */
package com.ellelia.monitor.deployable.api.state;

public class MonitorState implements MonitorStates
{
  protected int stateValue = UNKNOWN;
  protected String details;

  public int getStateValue()
  {
    return stateValue;
  }

  public void setStateValue(int stateValue)
  {
    // Any int is accepted; nothing checks it against the MonitorStates codes.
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
