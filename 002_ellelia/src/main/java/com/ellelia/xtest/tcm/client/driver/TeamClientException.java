package com.ellelia.xtest.tcm.client.driver;

/**
 * Thrown when the team server refuses a request or cannot be reached.
 */
public class TeamClientException extends Exception
{
  public TeamClientException(String message)
  {
    super(message);
  }

  public TeamClientException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
