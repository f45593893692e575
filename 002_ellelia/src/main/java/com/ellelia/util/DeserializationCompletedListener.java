package com.ellelia.util;

/**
 * Told when the whole stream it was read from has been read.
 */
public interface DeserializationCompletedListener {

  void deserializationCompleted();
}
