package com.ellelia.util;

/**
 * Receives the messages that are posted to it.
 */
public interface MessageStrategy {

  void post(Message m);
}
