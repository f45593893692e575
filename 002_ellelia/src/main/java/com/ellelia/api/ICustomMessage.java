package com.ellelia.api;

import java.util.Collection;

/**
 * A message as user code sees it (a custom transport, a custom listener, a converter): its
 * body, as text or bytes, its content type and character encoding, and its headers.
 *
 * @param <T> the type of the header values
 */
public interface ICustomMessage<T>
{
  /** The body as text. */
  String getBodyString();

  void setBodyString(String content);

  /** The body as bytes. */
  byte[] getBodyBytes();

  void setBodyBytes(byte[] content);

  /** The headers as text. */
  String getHeaders();

  /** The value of the named header, or null. */
  Object getHeaderField(String name);

  /** The names of the headers. */
  Collection<String> getHeaderNames();

  void setHeader(String key, T value);

  /** The MIME type of the body. */
  String getContentType();

  void setContentType(String mimeType);

  /** The character encoding of the body. */
  String getCharacterEncoding();

  void setCharacterEncoding(String charset);
}
