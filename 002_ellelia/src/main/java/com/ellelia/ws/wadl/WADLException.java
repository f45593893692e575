package com.ellelia.ws.wadl;

import com.ellelia.util.ExceptionUtil;
import com.ellelia.ws.WSConstants;

public class WADLException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message The exception message.
   * @param location Location of the WADL.
   */
  public WADLException(String message, String location) {
    // The location is the first format argument and the cleaned message is the second.
    super(WSConstants.get("wadl.unable.to.process", new Object[] {
            location,
            ExceptionUtil.replaceExceptionName(message)}));
  }

  /**
   * @param e The exception thrown.
   * @param location Location of the WADL.
   */
  public WADLException(Exception e, String location) {
    // The original exception is kept as the cause, so its stack trace stays chained.
    super(WSConstants.get("wadl.unable.to.process", new Object[] {
            location,
            ExceptionUtil.replaceExceptionName(e.toString())}), e);
  }

}
