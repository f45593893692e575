package com.ellelia.file;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.ellelia.util.SerializationOutput;

/**
 * Writes strings so that each distinct string is written once per stream: the first time as
 * its text, later as the number it got then. Read back with a {@link StrCacheReader} that reads
 * the same strings in the same order.
 */
public class StrCacheWriter {

  /** Marks a string written in full. */
  static final int NEW_STRING = -1;
  /** Marks <code>null</code>. */
  static final int NULL_STRING = -2;

  private static final String NL_INDEX = "strIndex"; //$NON-NLS-1$
  private static final String NL_VALUE = "str"; //$NON-NLS-1$

  private final Map<String, Integer> _indexes = new HashMap<String, Integer>();

  public void write(SerializationOutput out, String s) throws IOException {
    if (s == null) {
      out.writeInt(NULL_STRING, NL_INDEX);
      return;
    }
    Integer index = _indexes.get(s);
    if (index != null) {
      out.writeInt(index.intValue(), NL_INDEX);
    } else {
      out.writeInt(NEW_STRING, NL_INDEX);
      out.writeUTF(s, NL_VALUE);
      _indexes.put(s, Integer.valueOf(_indexes.size()));
    }
  }

  static String indexName() {
    return NL_INDEX;
  }

  static String valueName() {
    return NL_VALUE;
  }
}
