package com.ellelia.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding (RFC 2045 alphabet, no line breaks), as used in HTTP headers.
 */
public class Base64 {

  private Base64() {}

  public static String encode(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Encodes the UTF-8 bytes of the string.
   */
  public static String encode(String s) {
    return encode(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Decodes Base64 text; whitespace and line breaks in it are ignored.
   * @throws IllegalArgumentException if the text is not Base64
   */
  public static byte[] decode(String s) {
    return java.util.Base64.getMimeDecoder().decode(s.trim());
  }
}
