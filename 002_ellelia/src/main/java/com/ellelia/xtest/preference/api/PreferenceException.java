package com.ellelia.xtest.preference.api;

/** SKELETON applayer */
public class PreferenceException extends Exception
{
  public PreferenceException(String message)
  {
    super(message);
  }
}
