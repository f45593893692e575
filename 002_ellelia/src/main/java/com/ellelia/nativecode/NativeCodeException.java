package com.ellelia.nativecode;

/**
 * Thrown when a call into a native library cannot be made: the library is not loaded (or does
 * not exist on this platform), or the native call failed.
 */
public class NativeCodeException extends Exception
{
  /**
   * @param message the name of the native call that could not be made
   */
  public NativeCodeException(String message)
  {
    super(message);
  }

  public NativeCodeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
