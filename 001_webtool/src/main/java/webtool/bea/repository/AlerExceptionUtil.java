package webtool.bea.repository;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Turns the exceptions of the repository client into the text shown to the user: the message of
 * the innermost cause that has one, or the exception's class name when none has.
 */
public class AlerExceptionUtil
{
  private AlerExceptionUtil() {
  }

  public static String getMessage( Exception e ) {

    String message = null;
    Throwable t = e;
    while( t != null ) {

      if( t.getMessage() != null && t.getMessage().length() > 0 ) {

        message = t.getMessage();
      }
      Throwable next;
      if( t instanceof RemoteException ) {

        next = ( (RemoteException)t ).detail;

      } else if( t instanceof ServiceException ) {

        next = ( (ServiceException)t ).getLinkedCause();

      } else {

        next = t.getCause();
      }
      t = next == t ? null : next;
    }
    return message != null ? message : e.getClass().getName();
  }
}
