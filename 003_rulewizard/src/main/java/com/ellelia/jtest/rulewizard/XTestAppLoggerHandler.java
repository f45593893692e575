package com.ellelia.jtest.rulewizard;

import com.ellelia.util.AppLogger;

/**
 * This class implement switching stdout logger and XTestAppLogger. 
 * 
 * Both XTestAppLoggerHandler.xtestLoggerOff() and XTestAppLoggerHandler.xtestLoggerOn()
 * can call multiple times, but return immediately if the current status is off/on
 */
public class XTestAppLoggerHandler {

  private boolean _bIsSwitched = false;

  private com.ellelia.util.Logger _storedLogger = null;

  /**
   * Shared by all handler instances; the identity check in xtestLoggerOn() depends on it being one
   * object.
   */
  private static final XTestAppLogger _XTEST_LOGGER = new XTestAppLogger();

  /**
   * Switch back to AppLogger, so all messages will print in stdout, if there's stored
   * logger from XTestAppLoggerHandler.xtestLoggerOn(). If no stored logger exists, the
   * original logger will be kept.
   */
  public void xtestLoggerOff() {
    // With no earlier switch there is nothing to restore, so the current logger stays.
    if (!_bIsSwitched) {
      return;
    }

    AppLogger.setLogger(_storedLogger);
    _storedLogger = null;
    _bIsSwitched = false;
  }

  /**
   * Switch logger to XTestAppLogger, so all messages print via logger
   */
  public void xtestLoggerOn() {
    com.ellelia.util.Logger existingLogger = AppLogger.getLogger();
    // If another handler already installed it, this one stays unswitched and its xtestLoggerOff()
    // does nothing.
    if (existingLogger == _XTEST_LOGGER) {
      return;
    }
    _storedLogger = AppLogger.getLogger();

    AppLogger.setLogger(_XTEST_LOGGER);
    _bIsSwitched = true;
  }

}
