/*
 * Turns the numbers StrCacheWriter writes back into strings; one reader must read one stream from
 * its start, in the writer's order.
 */
package com.ellelia.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.ellelia.util.SerializationInput;

/**
 * Reads the strings written by a {@link StrCacheWriter}.
 */
public class StrCacheReader {

  private final List<String> _strings = new ArrayList<String>();

  public String read(SerializationInput in) throws IOException {
    int index = in.readInt(StrCacheWriter.indexName());
    if (index == StrCacheWriter.NULL_STRING) {
      return null;
    }
    if (index == StrCacheWriter.NEW_STRING) {
      String s = in.readUTF(StrCacheWriter.valueName());
      // Appending gives the string the number the writer gave it, the count of strings seen before
      // it.
      _strings.add(s);
      return s;
    }
    if (index < 0 || index >= _strings.size()) {
      throw new IOException(String.valueOf(index));
    }
    return _strings.get(index);
  }
}
