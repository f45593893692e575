package com.ellelia.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that a test or tool writes its output into (a result window, the console,
 * a file ...), and that is saved with its owner: {@link #writeOn(SerializationOutput)} writes
 * its class and state, and {@link #readFrom(SerializationInput, Branch)} creates it again.
 * Subclasses write and read their own state in writeExternal and readExternal, after calling
 * the superclass.
 */
public abstract class SerializedOutputStream extends OutputStream implements RelocatableBranch {

  private static final int VERSION = 1;

  private transient Branch _parentBranch;

  @Override
  public Branch getParentBranch() {
    return _parentBranch;
  }

  @Override
  public void setParentBranch(Branch parent) {
    _parentBranch = parent;
  }

  /**
   * Writes the class and the state of the stream.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Creates the stream written by {@link #writeOn(SerializationOutput)}, under
   * <code>parent</code>.
   */
  public static SerializedOutputStream readFrom(SerializationInput in, Branch parent)
      throws IOException, ClassNotFoundException {
    in.startClass();
    String className = in.readClassName();
    SerializedOutputStream stream;
    try {
      stream = (SerializedOutputStream) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IOException(e);
    } catch (ClassCastException e) {
      throw new IOException(e);
    }
    stream.setParentBranch(parent);
    stream.readExternal(in);
    in.endClass();
    DeserializationUtil.createdObject(in, stream);
    return stream;
  }

  /**
   * Writes the state of the stream.
   */
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
  }

  /**
   * Reads the state written by {@link #writeExternal(SerializationOutput)}.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
  }
}
