/*
 * Unit tests that check both HTTPInputStream constructors leave the stream in its initial state
 * with the expected content length and offset. They also check that a null stream or a negative
 * length is rejected with IllegalArgumentException. Each case closes any stream it built in a
 * finally block.
 */
package webtool.messaging;

import com.ellelia.test.TestCase;

import java.io.ByteArrayInputStream;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HTTPInputStreamTest
  extends TestCase
{
  public HTTPInputStreamTest(String name)
  {
    super(name);
  }

  /**
   *  <CODE>HTTPInputStream(InputStream)</CODE> and
   *  <CODE>HTTPInputStream(InputStream, int)</CODE> both leave the stream
   *  in its initial state.
   */
  public void testConstructor() throws Exception
  {
    HTTPInputStream stream = null;

    try
    {
      // test two-arg constructor
      String str = "foo";
      // str.length() matches the byte count only because "foo" is plain ASCII in UTF-8; the
      // two-arg constructor treats it as a fixed content length.
      stream = new HTTPInputStream(new ByteArrayInputStream(str.getBytes("UTF-8")),
                                   str.length());
      assertTrue("HTTPInputStream was not properly initialized",
                 stream.isInitialized());
      assertEquals("foo".length(), stream.getContentLength());
      assertEquals(0, stream.getContentOffset());
    }
    finally
    {
      if (stream != null)
      {
        // close() drains the three unread bytes to end of content before marking the stream
        // closed.
        stream.close();
      }
    }

    try
    {
      // test one-arg constructor
      String str = "foo";
      stream = new HTTPInputStream(new ByteArrayInputStream(str.getBytes("UTF-8")));
      assertTrue("HTTPInputStream was not properly initialized",
                 stream.isInitialized());
      // The one-arg constructor passes 0, then overwrites length and offset with -1, which selects
      // chunked reading.
      assertEquals(-1, stream.getContentLength());
      assertEquals(-1, stream.getContentOffset());
    }
    finally
    {
      if (stream != null)
      {
        // Here close reads "foo" as a chunk-size line; parsing it as hex fails, so the stream
        // simply marks itself closed.
        stream.close();
      }
    }
  }

  /**
   *  Illegal arguments are rejected.
   */
  public void testIllegalConstructorArguments() throws Exception
  {
    HTTPInputStream stream = null;

    try
    {
      stream = new HTTPInputStream(null);
      fail("Expected IllegalArgumentException");
    }
    catch (Exception e)
    {
      assertTrue("Expected IllegalArgumentException but got: " + e.getClass(),
                 e instanceof IllegalArgumentException);
    }
    finally
    {
      // stream stays null when the constructor throws, so nothing is closed then.
      if (stream != null)
      {
        stream.close();
      }
    }

    try
    {
      // -1 is rejected here even though the one-arg constructor sets it internally afterwards.
      stream = new HTTPInputStream(new ByteArrayInputStream(
        "foo".getBytes("UTF-8")), -1);
      fail("Expected IllegalArgumentException");
    }
    catch (Exception e)
    {
      assertTrue("Expected IllegalArgumentException but got: " + e.getClass(),
                 e instanceof IllegalArgumentException);
    }
    finally
    {
      if (stream != null)
      {
        stream.close();
      }
    }
  }

  public static Test suite()
  {
    return new TestSuite(HTTPInputStreamTest.class);
  }

  public static void main(String[] args)
  {
    start(HTTPInputStreamTest.class, args);
  }
}
