package com.ellelia.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The program's binary format: values written through a java.io.ObjectOutputStream, so that
 * arbitrary Serializable objects can be written too. Read back with
 * {@link ObjectSerializationInputStream}.
 */
public class ObjectSerializationOutputStream extends SerializationOutputAdapter {

  private final ObjectOutputStream _out;

  public ObjectSerializationOutputStream(OutputStream out) throws IOException {
    this(new ObjectOutputStream(out));
  }

  private ObjectSerializationOutputStream(ObjectOutputStream out) throws IOException {
    super(out);
    _out = out;
  }

  @Override
  public void flush() throws IOException {
    _out.flush();
  }

  @Override
  public void close() throws IOException {
    _out.close();
  }
}
