/*
 * Checks that MessagingClientConfigUtil turns an InvocationTargetException into readable text,
 * using one unknown-host cause and one malformed-URL cause.
 */
package webtool.messaging;

import com.ellelia.test.TestCase;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MessagingClientConfigTest extends TestCase
{
  /**
   * An unknown-host cause for "a.com" must give "Unknown host: a.com", while a malformed-URL cause
   * must give just its own message, "Bad Message".
   */
  public void testCheckBadHTTPResponse() throws Exception
  {
    final String NL_BAD_HOST = "a.com";
    final String NL_BAD_MESSAGE = "Bad Message";
    final String NL_ERROR_MESSAGE = "Unknown host: " + NL_BAD_HOST;
    InvocationTargetException eTrue = new InvocationTargetException(new UnknownHostException(NL_BAD_HOST));
    InvocationTargetException eFalse = new InvocationTargetException(new MalformedURLException(NL_BAD_MESSAGE));
    assertEquals(NL_ERROR_MESSAGE, MessagingClientConfigUtil.getInvocationExceptionMessage(eTrue));
    assertEquals(MessagingClientConfigUtil.getInvocationExceptionMessage(eFalse), NL_BAD_MESSAGE);
  }

  public MessagingClientConfigTest(String name)
  {
    super(name);
  }

  /**
   * Collects every test method of this class into one suite.
   */
  public static Test suite()
  {
    return new TestSuite(MessagingClientConfigTest.class);
  }
  public static void main(String[] args)
  {
  }
}
