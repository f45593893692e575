package com.ellelia.util;

import java.io.OutputStream;

/**
 * An output stream that discards what is written to it (for instance to compute a checksum).
 */
public class NullOutputStream extends OutputStream {

  @Override
  public void write(int b) {
  }

  @Override
  public void write(byte[] b, int off, int len) {
  }
}
