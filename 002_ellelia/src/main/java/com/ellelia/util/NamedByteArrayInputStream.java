package com.ellelia.util;

import java.io.ByteArrayInputStream;

/**
 * A ByteArrayInputStream that carries a name (for instance the name of the file the bytes stand
 * for).
 */
public class NamedByteArrayInputStream extends ByteArrayInputStream {

  private final String _name;

  public NamedByteArrayInputStream(byte[] buf, String name) {
    super(buf);
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
