/*
 * Supplies one static logger shared by this package's classes; the class itself cannot be
 * instantiated.
 */
package com.ellelia.event;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Internal package logging class.
 */
final class Logger
{

  private Logger()
  {
    // Prevent instantiation
  }

  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
