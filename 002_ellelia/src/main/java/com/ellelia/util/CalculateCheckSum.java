package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Computes the CRC32 checksum of the contents of a stream (to tell whether a resource changed).
 */
public class CalculateCheckSum {

  private static final int BUFFER_SIZE = 8192;

  private CalculateCheckSum() {}

  /**
   * Reads the stream to its end, closes it, and returns the checksum of what was read.
   */
  public static long getCRC(InputStream in) throws IOException {
    try {
      return crc(in, false);
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
  }

  /**
   * Like {@link #getCRC(InputStream)}, stopping when the thread is interrupted.
   * @throws InterruptedException if the thread is interrupted while reading
   */
  public static long getCRCInterruptable(InputStream in) throws IOException, InterruptedException {
    return crc(in, true);
  }

  private static long crc(InputStream in, boolean interruptible) throws IOException, InterruptedException {
    CRC32 crc = new CRC32();
    try {
      byte[] buf = new byte[BUFFER_SIZE];
      int n;
      while ((n = in.read(buf)) >= 0) {
        if (interruptible && Thread.interrupted()) {
          throw new InterruptedException();
        }
        crc.update(buf, 0, n);
      }
    } finally {
      in.close();
    }
    return crc.getValue();
  }
}
