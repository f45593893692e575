package com.ellelia.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import javax.naming.NamingException;
import javax.net.ssl.SSLHandshakeException;

import org.xml.sax.SAXParseException;

public class ExceptionUtil {

  private static final String NL_UNEXPECTED                                         = "Unexpected: ";

  protected static final String STR_NESTED_EXCEPTION                                = UtilConstants.get("nested.exception");
  private static final String   NL_UNKNOWN_HOST                                     = "Unknown Host"; 
  private static final String   NL_PY_EXCEPTION                                     = "PyException";

  private static final String   NL_BAD_ENDPOINT                                     = "Bad Endpoint: ";
  private static final String   NL_NO_PROTOCOL                                      = "no protocol:";
  private static final String   NL_SOCKET_CLOSED                                    = "socket closed";
  
  /**
   * Returns a String containing the specified exception's stack trace, including any nested exceptions.
   */
  public static String getExceptionStackTrace(Throwable e) {
    // Declared outside the try so the text can still be read after the writer is closed; closing a
    // StringWriter keeps its contents.
    Writer w = null;
    PrintWriter pw = null;
    try {
      w = new StringWriter();
      pw = new PrintWriter(w);
      printException(pw, e);
    } finally {
      if (pw != null) {
        pw.close();
      }
    }
    return w.toString();
  }

  public static void printException(PrintWriter pw, Throwable e) {
    printException(pw,  e, false);
  }


  /**
   * Prints the specified exception, followed by all nested exceptions.
   */
  public static void printException(PrintWriter pw, Throwable e, boolean user) {
  	// In user mode, a hidden exception prints no trace, but its nested causes are still walked and
  	// may be printed.
  	if (user) {
  		if (!hideFromUser(e)){
  			e.printStackTrace(pw);
  		}	
  	}
  	else {
    	e.printStackTrace(pw);
  	}
    Throwable nested = getNestedException(e);
    if (nested != null) {
    	if (user) {
        // The nested prefix is printed only when this cause's own trace will be shown.
        if (!hideFromUser(nested)){
			pw.print(STR_NESTED_EXCEPTION + " ");  			
        }
    	} else {
        	pw.print(STR_NESTED_EXCEPTION + " ");
    	}
      printException(pw, nested, user);
    }
    // Flush so the text reaches the underlying writer even if the caller never closes it.
    pw.flush();
  }

  /** 
   * Returns true for low level exceptions whose stack traces are not shown
   * to the user.
   */
  private static boolean hideFromUser(Throwable e) {
	  // The last test matches by text, so any class whose name contains PyException is hidden. A
	  // null argument matches nothing and yields false.
	  if (e instanceof FileNotFoundException
			  || e instanceof SAXParseException
			  || e instanceof UnknownHostException
			  || e instanceof SocketException
			  || e instanceof SSLHandshakeException
			  || e instanceof MalformedURLException
			  || e instanceof UnknownServiceException
			  || e instanceof ClassNotFoundException
			  || e instanceof NoSuchMethodException
			  || e instanceof NamingException
			  || (e != null
					  && e.getClass() != null
					  && e.getClass().toString() != null
					  && e.getClass().toString().indexOf(NL_PY_EXCEPTION) != -1)) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Returns the innermost exception in the chain of nested exceptions. If
   * <code>t</code> was not caused by any exceptions, the result is
   * <code>t</code>.
   * 
   * @param t The Throwable to evaluate. Must not be <code>null</code>.
   */
  public static Throwable getRootCause(Throwable t) {
    Throwable result = t;
    for (Throwable nested = getNestedException(t); nested != null; nested = getNestedException(result)) {
      result = nested;
    }
    return result;
  }

  /**
   * Returns a slightly more human friendly version of a particular exception
   * name (well, perhaps less cryptic) if it one of the known ones. If not, it
   * returns the exception name that was passed as a parameter.
   */
  public static String replaceExceptionName(String msg) {
    if (msg == null) {
      return null;
    }

    // Only a message that starts with the class name, as Throwable.toString output does, is
    // rewritten, and the first matching branch wins. replaceFirst treats the name as a regex and
    // treats $ or \ in the replacement as special.
    if (msg.startsWith(SAXParseException.class.getName())) {
      msg = msg.replaceFirst(SAXParseException.class.getName(), UtilConstants.get("malformed.xml"));
    } else if (msg.startsWith(UnknownHostException.class.getName())) {
      msg = msg.replaceFirst(UnknownHostException.class.getName(), UtilConstants.get("bad.hostname"));
    } else if (msg.startsWith(SSLHandshakeException.class.getName())) {
      msg = msg.replaceFirst(SSLHandshakeException.class.getName(), UtilConstants.get("failed.ssl"));
    } else if (msg.startsWith(MalformedURLException.class.getName())) {
      msg = msg.replaceFirst(MalformedURLException.class.getName(), UtilConstants.get("malformed.url"));
    } else if (msg.startsWith(ConnectException.class.getName())) {
      msg = msg.replaceFirst(ConnectException.class.getName(), UtilConstants.get("failed.connect"));
    }

    return msg;
  }

  /**
   * Returns a human friendly message for an exception, that is typically the
   * root cause, but one should use a better approach for known types. This should
   * return the message in all cases so the root cause name can be tracked down.
   */
  public static String getRootMessage(Throwable t) {
    if (t instanceof UnknownHostException) {
      return NL_UNKNOWN_HOST + ": " + t.getMessage();
    } else if ((t instanceof IOException) && (t.getCause() != null)) {
      String niceMessage = t.getMessage();
      if ((niceMessage != null) && (niceMessage.length() > 0)) {
        return niceMessage;
      }
    }

    return Util.getMessage(getRootCause(t));
  }

  /**
   * Returns the cause of the exception, falling back to the target exception
   * of an {@link InvocationTargetException}.
   */
  protected static Throwable getNestedException(Throwable e) {
	  Throwable result = Util.getCause(e);
	  // The target is consulted only when the general cause lookup gives null.
	  if (result == null && e instanceof InvocationTargetException) {
		  result = ((InvocationTargetException)e).getTargetException();
	  }
	  
	  return result;
  }
  
  /**
   * Drill down through the exception causes and return the root IOException, which is 
   * nested inside.
   */
  public static IOException getRootIOException(IOException e) { 
    Throwable t = getRootCause(e); 
    // Only the innermost cause is checked. If it is not an IOException, e itself is returned, even
    // when an IOException sits between them.
    if (t instanceof IOException) 
      return (IOException)t; 
    else 
      return e; 
  } 

  /**
   * Returns a more human readable message for the {@link Exception}, that avoids including
   * class names.
   */
  public static String getErrorMessage(Exception e) {
    String ret = e.getMessage();
    
    if (ret == null) {
      return "";
    }
    
    String name = e.getClass().getName();
    
    // Only the first occurrence of this exact class name is removed, e.g. "a java.io.IOException:
    // b" becomes "a : b".
    int index = ret.indexOf(name);
    if (index != -1) {
      // exclude the exception class name
      int begin = index + name.length();
      // A name at the very end is not removed, so a message equal to the class name comes back
      // unchanged.
      if (ret.length() > begin) {
        ret = ret.substring(0, index) + ret.substring(begin, ret.length());
      }
    }
    
    return ret;
  }
  
  /**
   * If the wrapper contains an {@link InterruptedException} cause, 
   * rethrow the cause exception,
   * so can catch exception {@link InterruptedException} instead of unwrapping by
   * <pre>
   *  } catch (ExceptionWrapper ew) {
   *    Throwable t = ew.getCause();
   *    if (t instanceof InterruptedException) {
   *      throw (InterruptedException)t;
   *    }
   *  }
   *  </pre>.
   * @param firewall if true log unexpected exception without rethrowing it
   * @throws InterruptedException
   */
  public static void throwInterruptedException(ExceptionWrapper wrapper, boolean firewall) throws InterruptedException {
    Throwable t = wrapper.getCause();
    // Any other cause is never rethrown; without firewall it is dropped silently.
    if (t instanceof InterruptedException) {
      throw (InterruptedException)t;
    } else if (firewall) {
      AppLogger.firewall(NL_UNEXPECTED + Util.debugString(t));
    }
  }
  
  /**
   * Returns a "Bad Endpoint" message for the {@link MalformedURLException},
   * with the leading "no protocol:" text removed.
   */
  public static String handleMalformedURLException(MalformedURLException mue) {
    String message = mue.getMessage();
    // The message must not be null. For example, "no protocol: x" gives "Bad Endpoint:  x.".
    int index = message.indexOf(NL_NO_PROTOCOL);
    if (index != -1) {
      message = message.substring(NL_NO_PROTOCOL.length());
    }
    return NL_BAD_ENDPOINT + message + '.';
  }
  
  /**
   * Returns the message of the {@link SocketException}; a "socket closed" message
   * is replaced by a connection closed warning.
   */
  public static String handleSocketException(SocketException e) {
    String msg = e.getMessage();
    // The message must not be null. The cut drops as many leading characters as "socket closed"
    // has, so "socket closed" alone becomes the warning followed by one space.
    int index = msg.indexOf(NL_SOCKET_CLOSED);
    if (index != -1) {
      msg = msg.substring(NL_SOCKET_CLOSED.length());
      msg = UtilConstants.get("warning.connection.closed") + " " + msg;
    }
    return msg;
  }
}
