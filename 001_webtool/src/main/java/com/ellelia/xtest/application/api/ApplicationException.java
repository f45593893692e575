package com.ellelia.xtest.application.api;

/**
 * Thrown when the host IDE cannot carry out a request (refreshing a file, creating a project).
 */
public class ApplicationException extends Exception
{
  public ApplicationException(String message)
  {
    super(message);
  }

  public ApplicationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
