package com.ellelia.api.tool;

/**
 * Text input of a custom tool.
 */
public interface ITextInput extends IToolInput
{
  /** The text. */
  String getString();

  /** The MIME type of the text. */
  String getMimeType();

  /** The character encoding of the text. */
  String getCharacterEncoding();
}
