package com.ellelia.jtest.rulewizard;

import com.ellelia.util.MessageCollector;

/**
 * This class is an logger implementation is created to override default Xtest
 * stdout logger. It redirect all message to the ParasoftLogger.
 * 
 */

public class XTestAppLogger implements com.ellelia.util.Logger {

  /** 
   * @see com.ellelia.util.AppLogger.firewall(String)
  */
  public void firewall(String sMessage) {
    Logger.getLogger().warn(sMessage);
  }

  /** 
   * @see com.ellelia.util.AppLogger.logException(Throwable)
  */
  public void logException(Throwable exc) {
    Logger.getLogger().warn(exc);
  }

  /** 
   * @see com.ellelia.util.AppLogger.logUniqueMessage(MessageCollector, String, Throwable)
  */
  public void logUniqueMessage(MessageCollector collector, String sMessage, Throwable exc) {
    // The collector is ignored; the message and exception are logged at debug level.
    Logger.getLogger().debug(sMessage, exc);
  }

  /** 
   * @see com.ellelia.util.AppLogger.showMessage(String)
  */
  public void showMessage(String sMessage) {
    Logger.getLogger().info(sMessage);
  }

  /** 
   * @see com.ellelia.util.AppLogger.showMessage(String, int)
  */
  public void showMessage(String sMessage, int iType) {
    // Types -1 and 1 log as info, 2 and 3 as warn, 0 as error; any other value falls through to
    // debug.
    switch (iType) {
    case -1:
    case 1:
      Logger.getLogger().info(sMessage);
      break;
    case 2:
    case 3:
      Logger.getLogger().warn(sMessage);
      break;
    case 0:
      Logger.getLogger().error(sMessage);
      break;
    default:
      Logger.getLogger().debug(sMessage);
      break;
    }
  }

  /** 
   * @see com.ellelia.util.AppLogger.showMessage(String, String)
  */
  public void showMessage(String sMessage, String sLevel) {
    // Matching is case-sensitive; any other level, including null, is logged at debug.
    if ("high".equals(sLevel)) {
      Logger.getLogger().error(sMessage);
    } else if ("medium".equals(sLevel)) {
      Logger.getLogger().warn(sMessage);
    } else {
      Logger.getLogger().debug(sMessage);
    }
  }
  
  
  

}
