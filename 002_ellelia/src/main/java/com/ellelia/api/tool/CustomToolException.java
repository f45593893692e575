package com.ellelia.api.tool;

/** SKELETON applayer */
public class CustomToolException extends Exception
{
  public CustomToolException(String message)
  {
    super(message);
  }
}
