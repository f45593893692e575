package com.ellelia.api.internal;

/**
 * Content held as bytes or as text, either made from the other in the content's character
 * encoding.
 */
public interface IByteStringWrapper
{
  byte[] getBytes();

  String getString();

  String getCharacterEncoding();

  void setBytes(byte[] bytes);

  void setString(String str);
}
