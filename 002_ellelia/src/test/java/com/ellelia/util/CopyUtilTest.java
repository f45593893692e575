package com.ellelia.util;

import java.io.IOException;

import org.junit.Test;

/**
 * CopyUtil: a writeOn that fails is reported, not turned into an empty copy.
 */
public class CopyUtilTest {

  public static class FailingWriter {
    public void writeOn(SerializationOutput out) throws IOException {
      throw new IOException("write failed");
    }

    public static FailingWriter readFrom(SerializationInput in) {
      return new FailingWriter();
    }
  }

  @Test(expected = IOException.class)
  public void failedWriteOnThrows() throws IOException {
    CopyUtil.getBytesCopy(new FailingWriter());
  }
}
