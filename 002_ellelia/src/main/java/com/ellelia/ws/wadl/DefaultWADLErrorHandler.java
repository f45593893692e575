/*
 * Shows WADL problems through AppLogger.showMessage, with each message prefixed by its severity.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.AppLogger;

/**
 * WADL error handler that just logs errors by default.
 */
public class DefaultWADLErrorHandler implements WADLErrorHandler {
  protected final static String NL_ERROR = "Error";
  
  public DefaultWADLErrorHandler() {
  }
  
  public void error(WADLError error) {
    String msg = error.getMessage();
    // A message that already starts with Error is left as it is, so the prefix is never doubled; a
    // null message is shown unchanged.
    if(msg != null && !msg.startsWith(NL_ERROR)){
      msg = NL_ERROR+": "+msg;
    }
    AppLogger.showMessage(msg);
  }

  public void fatalError(WADLError error) {
    AppLogger.showMessage("FatalError: "+error.getMessage());
  }

  public void warning(WADLError error) {
    AppLogger.showMessage("Warning: "+error.getMessage());
  }
}
