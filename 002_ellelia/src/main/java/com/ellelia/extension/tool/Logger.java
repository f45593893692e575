/*
 * Creates one static logger keyed on this class and hands it out to classes in this package.
 */
package com.ellelia.extension.tool;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger for the configuration extension package.
 */
final class Logger {

static ParasoftLogger getLogger() { return _LOGGER; }

private Logger() {}

private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
