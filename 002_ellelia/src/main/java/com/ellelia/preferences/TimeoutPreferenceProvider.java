package com.ellelia.preferences;

/**
 * The default time-out settings of a SOAP client.
 */
public interface TimeoutPreferenceProvider
{
  long getDefaultValue();
  boolean getFailTimeout();
  void setFailTimeout(boolean fail);
  long getValue();
  void setValue(long timeout);
}
