package com.ellelia.xtest.tcm.client.driver;

/** SKELETON applayer */
public class TeamClientException extends Exception
{
  public TeamClientException(String message)
  {
    super(message);
  }
}
