package com.ellelia.api;

/** SKELETON applayer */
public class VersionUpdateException extends Exception
{
  public VersionUpdateException(String message)
  {
    super(message);
  }
}
