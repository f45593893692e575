package com.ellelia.xtest.logging.api;

/**
 * Writes the messages of one logger somewhere (see {@link ParasoftLogger}).
 */
public interface ILoggerHandler
{
  /**
   * Writes one message.
   * @param wrapperClassName the class through which the message was logged, so that the
   *        caller's location can be found above it on the stack
   * @param level the level of the message
   * @param object the message
   * @param throwable the exception to write with it, or null
   */
  void log(String wrapperClassName, ParasoftLevel level, Object object, Throwable throwable);

  /** The name of the logger this handler writes for. */
  String getName();

  /** Returns true once the handler can write. */
  boolean isInitialized();

  /** Stops writing messages. */
  void switchLoggingOff();

  /** Writes messages again. */
  void switchLoggingOn();
}
