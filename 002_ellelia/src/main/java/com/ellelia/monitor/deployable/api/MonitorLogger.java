/*
 * Declares five log levels, debug, info, warn, error and fatal, each in two forms: a message
 * alone, or a message with a throwable; messages may be any object, not only strings.
 */
package com.ellelia.monitor.deployable.api;

/**
 * The log a deployable monitor writes to.
 */
public interface MonitorLogger {

  public void debug(Object message);

  public void debug(Object message, Throwable throwable);

  public void info(Object message);

  public void info(Object message, Throwable throwable);

  public void warn(Object message);

  public void warn(Object message, Throwable throwable);

  public void error(Object message);

  public void error(Object message, Throwable throwable);

  public void fatal(Object message);

  public void fatal(Object message, Throwable throwable);
}
