package webtool.assertion.xml.gui.wizard;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * The logger for this module.
 */
final class Logger {

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the single instance of the logger.
   */
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  /**
   * Prevents instantiation; only the static accessor is used.
   */
  private Logger() { }

  /**
   * A single logger named after this class, shared by the whole package.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
