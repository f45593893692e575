package com.ellelia.xtest.logging.api;

/**
 * A named logger. Each class gets its own through {@link #getLogger(Class)}; messages go to the
 * handler that the current {@link ILoggerHandlerFactory} makes for the logger's name (by default
 * one that writes through log4j).
 * <p>
 * The plain methods (debug, info, warn, error, fatal) write the message, or the text of the
 * exception passed as the message. The ...Trace methods also write a stack trace: the
 * exception's, or else the caller's.
 */
public final class ParasoftLogger
{
  /** The line separator of this platform. */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

  private static final String NL_WRAPPER = ParasoftLogger.class.getName();

  private static volatile ILoggerHandlerFactory currentFactory = new Log4jLoggerHandlerFactory();

  private final String name;
  private ILoggerHandlerFactory handlerFactory = null;
  private ILoggerHandler handler = null;

  private ParasoftLogger(String name)
  {
    this.name = name;
  }

  /**
   * The logger with the factory's default name.
   */
  public static ParasoftLogger getLogger()
  {
    return new ParasoftLogger(null);
  }

  /**
   * The logger named after the class.
   */
  public static ParasoftLogger getLogger(Class<?> c)
  {
    return new ParasoftLogger(c.getName());
  }

  public static ParasoftLogger getLogger(String name)
  {
    return new ParasoftLogger(name);
  }

  public static ILoggerHandlerFactory getCurrentFactory()
  {
    return currentFactory;
  }

  /**
   * Makes every logger write through handlers of this factory from now on.
   */
  public static void setCurrentFactory(ILoggerHandlerFactory factory)
  {
    if (factory != null)
      currentFactory = factory;
  }

  public String getName()
  {
    return name != null ? name : currentFactory.getDefaultName();
  }

  private synchronized ILoggerHandler getHandler()
  {
    ILoggerHandlerFactory factory = currentFactory;
    if (handler == null || handlerFactory != factory)
    {
      handlerFactory = factory;
      handler = name == null ? factory.getHandler() : factory.getHandler(name);
    }
    return handler;
  }

  private void log(ParasoftLevel level, Object message, Throwable t)
  {
    ILoggerHandler h = getHandler();
    if (h != null)
      h.log(NL_WRAPPER, level, toText(message), t);
  }

  /**
   * Writes the message; an exception passed as the message is written as its text.
   */
  private void plain(ParasoftLevel level, Object message)
  {
    log(level, message, null);
  }

  /**
   * Writes the message with a stack trace: the exception's where the message is one, else the
   * caller's.
   */
  private void trace(ParasoftLevel level, Object message)
  {
    if (message instanceof Throwable)
      log(level, message, (Throwable)message);
    else if (message instanceof StackTraceElement[])
      log(level, message, null);
    else
      log(level, message, new Throwable(String.valueOf(message)));
  }

  private static Object toText(Object message)
  {
    if (message instanceof StackTraceElement[])
    {
      StringBuilder sb = new StringBuilder();
      for (StackTraceElement e : (StackTraceElement[])message)
        sb.append("\tat ").append(e).append(LINE_SEPARATOR);
      return sb.toString();
    }
    return message;
  }

  public void debug(Object message)
  {
    plain(ParasoftLevel.DEBUG, message);
  }

  public void debug(Object message, Throwable t)
  {
    log(ParasoftLevel.DEBUG, message, t);
  }

  public void debugTrace(Object message)
  {
    trace(ParasoftLevel.DEBUG, message);
  }

  public void info(Object message)
  {
    plain(ParasoftLevel.INFO, message);
  }

  public void info(Object message, Throwable t)
  {
    log(ParasoftLevel.INFO, message, t);
  }

  public void infoTrace(Object message)
  {
    trace(ParasoftLevel.INFO, message);
  }

  public void warn(Object message)
  {
    plain(ParasoftLevel.WARN, message);
  }

  public void warn(Object message, Throwable t)
  {
    log(ParasoftLevel.WARN, message, t);
  }

  public void warnTrace(Object message)
  {
    trace(ParasoftLevel.WARN, message);
  }

  public void error(Object message)
  {
    plain(ParasoftLevel.ERROR, message);
  }

  public void error(Object message, Throwable t)
  {
    log(ParasoftLevel.ERROR, message, t);
  }

  public void errorTrace(Object message)
  {
    trace(ParasoftLevel.ERROR, message);
  }

  public void fatal(Object message)
  {
    plain(ParasoftLevel.FATAL, message);
  }

  public void fatal(Object message, Throwable t)
  {
    log(ParasoftLevel.FATAL, message, t);
  }
}
