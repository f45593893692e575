/*
 * Gives the classes of this package one shared ParasoftLogger created for this class.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {}

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
