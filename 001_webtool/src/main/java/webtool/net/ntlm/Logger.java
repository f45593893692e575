/*
 * Gives the NTLM package one shared logger, created once for this class.
 */
package webtool.net.ntlm;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger(){
    return _LOGGER;
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

  private Logger(){}

}
