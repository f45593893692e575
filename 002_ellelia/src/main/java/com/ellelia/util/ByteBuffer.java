/*
 * Collects bytes in a growable stream and, through a subclass that exposes the stream's internal
 * array, reads or overwrites single bytes and copies ranges without first copying the whole
 * buffer.
 */
package com.ellelia.util;

import java.io.ByteArrayOutputStream;

/** dynamic array of bytes (not much compared to java.io.ByteArrayOutputStream) */
public class ByteBuffer {

  private AccessibleByteArrayOutputStream out;

  public ByteBuffer () {
    out = new AccessibleByteArrayOutputStream();
  }

  public void write (int c) {
    out.write (c);
  }

  public void setByte (int index, byte value) {
    out.getBuf()[index] = value;
  }

  public int getLength () {
    // returns number of bytes in Buffer
    return out.size ();
  }

  public byte byteAt (int index) {
    return out.getBuf()[index];
  }

  public byte[] getContents () {
      return out.toByteArray();
  }

  public byte[] getContents (int startIndex, int length) {
      byte[] ret = new byte[length];
      System.arraycopy(out.getBuf(), startIndex, ret, 0, length);
      return ret;
  }

  private static class AccessibleByteArrayOutputStream extends ByteArrayOutputStream {

      /**
       * The stream swaps buf for a larger array as it grows, so a returned reference holds only
       * until the next write.
       */
      protected byte[] getBuf() {
          return buf;
      }

  }
}
