/*
 * Makes logging handlers, each writing through the log4j logger of the same name. A null name
 * falls back to the default name. Each handler maps the numeric level to a log4j level and drops
 * messages while switched off.
 */
package com.ellelia.xtest.logging.api;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The default handler factory: each handler writes through the log4j logger of the same name,
 * so the log4j configuration decides where the messages go.
 */
public class Log4jLoggerHandlerFactory implements ILoggerHandlerFactory
{
  private static final String NL_DEFAULT_NAME = "com.ellelia";

  public ILoggerHandler getHandler()
  {
    return getHandler(getDefaultName());
  }

  public ILoggerHandler getHandler(String name)
  {
    return new Log4jHandler(name == null ? getDefaultName() : name);
  }

  public String getDefaultName()
  {
    return NL_DEFAULT_NAME;
  }

  /** Writes through one log4j logger. */
  private static final class Log4jHandler implements ILoggerHandler
  {
    private final String name;
    private final Logger logger;
    /**
     * Volatile, so switching off on one thread is seen at once by threads that are logging.
     */
    private volatile boolean on = true;

    Log4jHandler(String name)
    {
      this.name = name;
      this.logger = Logger.getLogger(name);
    }

    public void log(String wrapperClassName, ParasoftLevel level, Object object, Throwable throwable)
    {
      // The wrapper class name goes on to log4j so it can find the caller's location above that
      // class on the stack.
      if (on)
        logger.log(wrapperClassName, toLog4j(level), object, throwable);
    }

    private static Level toLog4j(ParasoftLevel level)
    {
      // Maps by number: 8 gives DEBUG, 16 INFO, 32 WARN and 64 ERROR; any other number, 128
      // included, becomes FATAL.
      switch (level.getLevel())
      {
        case 8:
          return Level.DEBUG;
        case 16:
          return Level.INFO;
        case 32:
          return Level.WARN;
        case 64:
          return Level.ERROR;
        default:
          return Level.FATAL;
      }
    }

    public String getName()
    {
      return name;
    }

    public boolean isInitialized()
    {
      // Always true, since the log4j logger is fetched in the constructor.
      return true;
    }

    public void switchLoggingOff()
    {
      on = false;
    }

    public void switchLoggingOn()
    {
      on = true;
    }
  }
}
