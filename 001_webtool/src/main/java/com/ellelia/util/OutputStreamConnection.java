package com.ellelia.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An open output stream, as handed out by the code that opens files and other resources for
 * writing.
 */
public class OutputStreamConnection {

  private final OutputStream _stream;

  public OutputStreamConnection(OutputStream stream) {
    _stream = stream;
  }

  public OutputStream getStream() {
    return _stream;
  }

  /**
   * Flushes and closes the stream. An error while closing is logged.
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
