package com.ellelia.util;

/**
 * A reader that knows the character encoding of the bytes it decodes.
 */
public interface EncodedReader {

  String getEncoding();
}
