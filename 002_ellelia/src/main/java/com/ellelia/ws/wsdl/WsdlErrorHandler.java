package com.ellelia.ws.wsdl;

/**
 * Receives the problems found while reading and checking a WSDL.
 */
public interface WsdlErrorHandler {

  /**
   * An error that is reported depending on its <code>type</code> (for instance only when
   * checks of that kind are switched on).
   */
  void conditionalError(WsdlError err, int type);

  void error(WsdlError err);

  void fatalError(WsdlError err);

  void warning(WsdlError err);

  /**
   * An internal problem, logged for the developers rather than shown.
   */
  void firewall(WsdlError err);

  void logException(Exception e);
}
