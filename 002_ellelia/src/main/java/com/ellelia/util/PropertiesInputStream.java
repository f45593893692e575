package com.ellelia.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes on "name=value" lines (such as the output of the env command) so that
 * java.util.Properties.load keeps backslashes, which it would otherwise read as escapes: each
 * backslash is either turned into a slash or doubled.
 */
public class PropertiesInputStream extends FilterInputStream {

  private final boolean _convertSlash;
  private boolean _pendingBackslash = false;

  /**
   * @param convertSlash whether backslashes become slashes (else they are kept)
   */
  public PropertiesInputStream(InputStream in, boolean convertSlash) {
    super(in);
    _convertSlash = convertSlash;
  }

  @Override
  public int read() throws IOException {
    if (_pendingBackslash) {
      _pendingBackslash = false;
      return '\\';
    }
    int c = super.read();
    if (c == '\\') {
      if (_convertSlash) {
        return '/';
      }
      _pendingBackslash = true;
    }
    return c;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    int n = 0;
    while (n < len) {
      if (n > 0 && !_pendingBackslash && in.available() <= 0) {
        break;
      }
      int c = read();
      if (c < 0) {
        return n == 0 ? -1 : n;
      }
      b[off + n++] = (byte) c;
    }
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    long k = 0;
    while (k < n && read() >= 0) {
      k++;
    }
    return k;
  }

  @Override
  public boolean markSupported() {
    return false;
  }
}
