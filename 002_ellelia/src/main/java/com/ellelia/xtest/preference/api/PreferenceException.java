package com.ellelia.xtest.preference.api;

/**
 * Thrown when preferences cannot be opened or stored.
 */
public class PreferenceException extends Exception
{
  public PreferenceException(String message)
  {
    super(message);
  }

  public PreferenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
