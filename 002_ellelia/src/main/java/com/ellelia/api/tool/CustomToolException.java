package com.ellelia.api.tool;

/**
 * Thrown when a custom tool, or the running of its outputs, fails.
 */
public class CustomToolException extends Exception
{
  public CustomToolException(String message)
  {
    super(message);
  }

  public CustomToolException(Throwable cause)
  {
    super(cause);
  }

  public CustomToolException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
