package com.ellelia.util;

import java.util.NoSuchElementException;

/**
 * Splits a string at delimiter characters like StringTokenizer, but also returns the empty
 * tokens between two delimiters in a row, and before a leading or after a trailing delimiter:
 * "a,,b" gives "a", "" and "b".
 */
public class EmptyStringTokenizer {

  private final String _string;
  private final String _delimiters;
  private int _position = 0;
  private boolean _done;

  public EmptyStringTokenizer(String string, String delimiters) {
    _string = string == null ? "" : string; //$NON-NLS-1$
    _delimiters = delimiters;
    _done = string == null;
  }

  public boolean hasMoreTokens() {
    return !_done;
  }

  public String nextToken() {
    if (_done) {
      throw new NoSuchElementException();
    }
    int end = _position;
    while (end < _string.length() && _delimiters.indexOf(_string.charAt(end)) < 0) {
      end++;
    }
    String token = _string.substring(_position, end);
    if (end >= _string.length()) {
      _done = true;
    } else {
      _position = end + 1;
    }
    return token;
  }
}
