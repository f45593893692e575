package com.ellelia.api;

/** SKELETON applayer */
public class UserMethodException extends Exception
{
  public UserMethodException(String message)
  {
    super(message);
  }
}
