package com.ellelia.api;

/**
 * Text with its MIME type, as a user method can return it.
 */
public interface Text
{
  /** The text. */
  String getBody();

  /** The MIME type of the text, for example "text/xml". */
  String getType();
}
