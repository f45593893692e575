package com.ellelia.xtest.logging.api;

/**
 * Makes the handlers that loggers write through (see
 * {@link ParasoftLogger#setCurrentFactory(ILoggerHandlerFactory)}).
 */
public interface ILoggerHandlerFactory
{
  /** The handler for the logger with the default name. */
  ILoggerHandler getHandler();

  /** The handler for the named logger. */
  ILoggerHandler getHandler(String name);

  /** The name used by {@link #getHandler()}. */
  String getDefaultName();
}
