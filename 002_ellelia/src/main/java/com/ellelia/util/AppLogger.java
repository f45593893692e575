package com.ellelia.util;

import java.io.PrintStream;

/**
 * Static entry point for logging. Code anywhere calls <code>AppLogger.firewall</code>,
 * <code>logException</code> or <code>showMessage</code>; the calls go to the {@link Logger}
 * installed with {@link #setLogger(Logger)} (the application's, or a test's). Until one is
 * installed, messages are written to the standard error stream.
 */
public class AppLogger {

  private static final String NL_FIREWALL = "FIREWALL: "; //$NON-NLS-1$

  private static volatile Logger _logger = null;

  private AppLogger() {}

  /**
   * Installs the logger that receives all later calls.
   * @param logger the new logger, or <code>null</code> to write to the standard error stream
   */
  public static void setLogger(Logger logger) {
    _logger = logger;
  }

  /**
   * @return the installed logger, or one that writes to the standard error stream when none is
   * installed
   */
  public static Logger getLogger() {
    Logger logger = _logger;
    return logger != null ? logger : StdErrLogger.INSTANCE;
  }

  /**
   * Reports a state that should never happen.
   */
  public static void firewall(String mesg) {
    getLogger().firewall(mesg);
  }

  /**
   * Records an exception.
   */
  public static void logException(Throwable ex) {
    getLogger().logException(ex);
  }

  /**
   * Shows a message to the user.
   */
  public static void showMessage(String msg) {
    getLogger().showMessage(msg);
  }

  /**
   * Shows a message to the user with a message type (see javax.swing.JOptionPane).
   */
  public static void showMessage(String msg, int type) {
    getLogger().showMessage(msg, type);
  }

  /**
   * Shows a message to the user at a level.
   */
  public static void showMessage(String msg, String level) {
    getLogger().showMessage(msg, level);
  }

  /**
   * Records a message with its exception once for the collector.
   */
  public static void logUniqueMessage(MessageCollector collector, String mesg, Throwable ex) {
    getLogger().logUniqueMessage(collector, mesg, ex);
  }

  /**
   * The logger used while no other is installed.
   */
  private static final class StdErrLogger implements Logger {

    static final StdErrLogger INSTANCE = new StdErrLogger();

    private static PrintStream out() {
      return System.err;
    }

    @Override
    public void firewall(String mesg) {
      out().println(NL_FIREWALL + mesg);
      new Throwable(mesg).printStackTrace(out());
    }

    @Override
    public void logException(Throwable ex) {
      if (ex != null) {
        ex.printStackTrace(out());
      }
    }

    @Override
    public void showMessage(String msg) {
      out().println(msg);
    }

    @Override
    public void showMessage(String msg, String level) {
      out().println(level == null ? msg : level + ": " + msg); //$NON-NLS-1$
    }

    @Override
    public void showMessage(String msg, int type) {
      out().println(msg);
    }

    @Override
    public void logUniqueMessage(MessageCollector collector, String mesg, Throwable ex) {
      Message m = new BasicMessage(mesg);
      boolean seen = collector != null && collector.getMessages().contains(m);
      if (!seen) {
        if (collector != null) {
          collector.post(m);
        }
        out().println(mesg);
        logException(ex);
      }
    }
  }
}
