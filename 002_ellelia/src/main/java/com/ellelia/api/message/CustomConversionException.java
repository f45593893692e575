package com.ellelia.api.message;

/** SKELETON applayer */
public class CustomConversionException extends Exception
{
  public CustomConversionException(String message)
  {
    super(message);
  }
}
