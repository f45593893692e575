package com.ellelia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A ByteArrayOutputStream whose bytes can be written into a {@link SerializationOutput} without
 * copying them first.
 */
public class PSByteArrayOutputStream extends ByteArrayOutputStream {

  /**
   * Writes the bytes collected so far (without their count) as the field <code>name</code>.
   */
  public synchronized void writeOn(SerializationOutput out, String name) throws IOException {
    out.write(buf, 0, count, name);
  }
}
