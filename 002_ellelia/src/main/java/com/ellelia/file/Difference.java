package com.ellelia.file;

import java.io.IOException;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

/**
 * One difference found by {@link Diff}: its type in the form of the diff command ("5c7" lines
 * changed, "3a4,6" lines added, "5,7d4" lines deleted) and its details, the lines concerned
 * ("&lt; old", "---", "&gt; new").
 */
public class Difference {

  private static final int VERSION = 1;
  private static final String NL_TYPE = "type"; //$NON-NLS-1$
  private static final String NL_DETAILS = "details"; //$NON-NLS-1$

  private String _type;
  private String _details;

  public Difference(String type) {
    _type = type;
  }

  private Difference() {
  }

  /**
   * @return the type, as "5c7", "3a4,6" or "5,7d4"
   */
  public String getType() {
    return _type;
  }

  public String getDetails() {
    return _details;
  }

  public void setDetails(String details) {
    _details = details;
  }

  /**
   * @return the line of the first text where the difference is (the number the type starts
   * with; 0 for lines added at the very start)
   */
  public int getLine() {
    int line = 0;
    if (_type != null) {
      for (int i = 0; i < _type.length() && Character.isDigit(_type.charAt(i)); i++) {
        line = line * 10 + (_type.charAt(i) - '0');
      }
    }
    return line;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(_type, NL_TYPE, (String) null);
    out.writeUTF(_details, NL_DETAILS, (String) null);
  }

  /**
   * Reads a difference written by {@link #writeOn(SerializationOutput)}.
   */
  public static Difference readFrom(SerializationInput in) throws IOException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    Difference d = new Difference();
    d._type = in.readUTF(NL_TYPE, (String) null);
    d._details = in.readUTF(NL_DETAILS, (String) null);
    return d;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Difference && StringUtil.equals(_type, ((Difference) o)._type)
        && StringUtil.equals(_details, ((Difference) o)._details);
  }

  @Override
  public int hashCode() {
    return (_type == null ? 0 : _type.hashCode()) * 31 + (_details == null ? 0 : _details.hashCode());
  }

  @Override
  public String toString() {
    return _type;
  }
}
