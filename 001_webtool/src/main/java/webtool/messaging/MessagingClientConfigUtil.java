package webtool.messaging;

import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

/**
 * Helpers of the messaging client configuration.
 */
public class MessagingClientConfigUtil
{
  private static final String NL_UNKNOWN_HOST = "Unknown host: "; //$NON-NLS-1$

  private MessagingClientConfigUtil()
  {
  }

  /**
   * The message of the exception a transport threw: an unknown host is named as such; any other
   * cause gives its own message.
   * @param e the exception wrapping the transport's exception
   * @return the message
   */
  public static String getInvocationExceptionMessage(InvocationTargetException e)
  {
    Throwable cause = e.getCause() != null ? e.getCause() : e;
    if (cause instanceof UnknownHostException) {
      return NL_UNKNOWN_HOST + cause.getMessage();
    }
    return cause.getMessage();
  }
}
