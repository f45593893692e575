package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;

/**
 * Reports WSDL error messages to AppLogger.
 */
public class DefaultWsdlErrorHandler implements WsdlErrorHandler {
   /**
    * A null message is logged as is, and any message already starting with "Error" (even
    * "Errors...") gets no second prefix.
    */
   protected static final String NL_ERROR = "Error"; // $NON-NLS$ prefixed if the message doesn't already begin with "Error"
   @Override
   public void conditionalError(WsdlError err, int type) {
      error(err);
   }

   @Override
   public void error(WsdlError err) {
      String msg = err.getMessage();
      if (msg!=null && !msg.startsWith(NL_ERROR)) {
         msg = NL_ERROR+": "+msg; // $NON-NLS-1$
      } // if message doesn't already start with "Error"

      AppLogger.showMessage(msg);
   } // error()

   @Override
   public void fatalError(WsdlError err) {
      AppLogger.showMessage("FatalError: "+err.getMessage()); // $NON-NLS-1$
   } // fatalError()

   @Override
   public void warning(WsdlError err) {
      AppLogger.showMessage("Warning: "+err.getMessage()); // $NON-NLS-1$
   } // warning()

   /**
    * Logs the complete error description to the firewall log.
    */
   @Override
   public void firewall(WsdlError err) {
      AppLogger.firewall(err.getCompleteDescription());
   } // firewall()
   
   @Override
   public void logException(Exception e) {
      AppLogger.logException(e);
   }
} // class DefaultWsdlErrorHandler
