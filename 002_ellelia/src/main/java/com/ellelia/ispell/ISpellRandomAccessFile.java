package com.ellelia.ispell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads an ispell hash file, whose numbers are stored in Intel (little
 * endian) byte order.
 */
public class ISpellRandomAccessFile extends RandomAccessFile {

  public ISpellRandomAccessFile(File file, String mode) throws FileNotFoundException {
    super(file, mode);
  }

  public ISpellRandomAccessFile(String name, String mode) throws FileNotFoundException {
    super(name, mode);
  }

  /**
   * Reads a little-endian 16-bit number.
   */
  public short readIShort() throws IOException {
    int b0 = readUnsignedByte();
    int b1 = readUnsignedByte();
    return (short) ((b1 << 8) | b0);
  }

  /**
   * Reads a little-endian 32-bit number.
   */
  public int readIInt() throws IOException {
    int b0 = readUnsignedByte();
    int b1 = readUnsignedByte();
    int b2 = readUnsignedByte();
    int b3 = readUnsignedByte();
    return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
  }
}
