/*
 * Holds one text body, which is the message's only named field, its identity for equals and
 * hashCode, and what it serializes after the Message data and a version number.
 */
package com.ellelia.util;

import java.io.IOException;
import java.util.Vector;

/**
 * A message that is just a text (its "body").
 */
public class BasicMessage extends Message {

  private static final String NL_BODY = "body"; //$NON-NLS-1$
  private static final int VERSION = 1;

  private String _body;

  /**
   * For reading back with {@link Message#readFrom(SerializationInput)}.
   */
  public BasicMessage() {
    this(null);
  }

  public BasicMessage(String body) {
    _body = body;
  }

  @Override
  public Object lookup(String fieldName) {
    // Any field name other than "body" gives null.
    return NL_BODY.equals(fieldName) ? _body : null;
  }

  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Vector enumerate() {
    Vector v = new Vector();
    v.add(NL_BODY);
    return v;
  }

  @Override
  public boolean equals(Object o) {
    // Equal bodies make equal messages, so AppLogger's logUniqueMessage finds a repeated text
    // already in the collector and skips it.
    return o instanceof BasicMessage && StringUtil.equals(_body, ((BasicMessage) o)._body);
  }

  @Override
  public int hashCode() {
    return _body == null ? 0 : _body.hashCode();
  }

  @Override
  public String toString() {
    return _body;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException {
    super.readExternal(in);
    int version = in.readIntVersion();
    if (version != VERSION) {
      // A stream written with another version fails here before its body is read.
      throw new UnsupportedVersion(version);
    }
    _body = in.readUTF(NL_BODY, (String) null);
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    // Superclass data, then version, then body: readExternal must read in this same order.
    super.writeExternal(out);
    out.writeIntVersion(VERSION);
    out.writeUTF(_body, NL_BODY, (String) null);
  }
}
