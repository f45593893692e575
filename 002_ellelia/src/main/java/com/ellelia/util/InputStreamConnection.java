package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An open input stream together with the character encoding of its bytes, as handed out by the
 * code that opens pages, files and other resources.
 */
public class InputStreamConnection {

  private final InputStream _stream;
  private final String _encoding;

  public InputStreamConnection(InputStream stream) {
    this(stream, null);
  }

  /**
   * @param encoding the character encoding of the bytes, or <code>null</code> if unknown
   */
  public InputStreamConnection(InputStream stream, String encoding) {
    _stream = stream;
    _encoding = encoding;
  }

  public InputStream getStream() {
    return _stream;
  }

  /**
   * @return the character encoding of the bytes, or <code>null</code> if unknown
   */
  public String getEncoding() {
    return _encoding;
  }

  /**
   * Closes the stream. An error while closing is logged.
   * @throws InterruptedException if the thread was interrupted
   */
  public void close() throws InterruptedException {
    try {
      if (_stream != null) {
        _stream.close();
      }
    } catch (IOException e) {
      AppLogger.logException(e);
    }
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
  }
}
