package com.ellelia.xtest.application.api;

/** SKELETON applayer */
public class ApplicationException extends Exception
{
  public ApplicationException(String message)
  {
    super(message);
  }
}
