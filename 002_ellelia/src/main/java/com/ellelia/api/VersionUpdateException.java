package com.ellelia.api;

/**
 * Thrown by an {@link IVersionUpdater} when it cannot bring a saved configuration up to date.
 */
public class VersionUpdateException extends Exception
{
  public VersionUpdateException(String message)
  {
    super(message);
  }

  public VersionUpdateException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public VersionUpdateException(Throwable cause)
  {
    super(cause);
  }
}
