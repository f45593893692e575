package com.ellelia.api.message;

/**
 * Thrown by a custom converter when a message cannot be converted.
 */
public class CustomConversionException extends Exception
{
  public CustomConversionException(String message)
  {
    super(message);
  }

  public CustomConversionException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public CustomConversionException(Throwable cause)
  {
    super(cause);
  }
}
