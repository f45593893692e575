package com.ellelia.util;

import java.io.IOException;
import java.util.Vector;

/**
 * A message that reports an exception (posted to the collector of logged exceptions).
 */
public class ExceptionMessage extends Message {

  private static final String NL_EXCEPTION = "exception"; //$NON-NLS-1$
  private static final String NL_MESSAGE = "message"; //$NON-NLS-1$
  private static final int VERSION = 1;

  private transient Throwable _exception;
  private String _text;

  /**
   * For reading back with {@link Message#readFrom(SerializationInput)}.
   */
  public ExceptionMessage() {
  }

  public ExceptionMessage(Throwable exception) {
    _exception = exception;
    _text = String.valueOf(exception);
  }

  /**
   * @return the exception, or <code>null</code> once the message was read back
   */
  public Throwable getException() {
    return _exception;
  }

  /**
   * "exception" gives the exception, "message" its text.
   */
  @Override
  public Object lookup(String fieldName) {
    if (NL_EXCEPTION.equals(fieldName)) {
      return _exception;
    }
    return NL_MESSAGE.equals(fieldName) ? _text : null;
  }

  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Vector enumerate() {
    Vector v = new Vector();
    v.add(NL_EXCEPTION);
    v.add(NL_MESSAGE);
    return v;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExceptionMessage && StringUtil.equals(_text, ((ExceptionMessage) o)._text);
  }

  @Override
  public int hashCode() {
    return _text == null ? 0 : _text.hashCode();
  }

  @Override
  public String toString() {
    return _text;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException {
    super.readExternal(in);
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    _text = in.readUTF(NL_MESSAGE, (String) null);
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    super.writeExternal(out);
    out.writeIntVersion(VERSION);
    out.writeUTF(_text, NL_MESSAGE, (String) null);
  }
}
