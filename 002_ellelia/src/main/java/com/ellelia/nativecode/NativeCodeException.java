package com.ellelia.nativecode;

/** SKELETON applayer */
public class NativeCodeException extends Exception
{
  public NativeCodeException(String message)
  {
    super(message);
  }
}
