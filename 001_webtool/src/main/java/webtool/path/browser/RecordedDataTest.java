/*
 * Checks that RecordedData.createConnection drops Content-Encoding headers even when the header
 * name and its gzip or deflate value differ in letter case from its constants. It feeds in two
 * such headers and expects an empty header map.
 */
package webtool.path.browser;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.test.TestCase;

import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RecordedDataTest extends TestCase {
  public RecordedDataTest(java.lang.String s) {
    super(s);
  }


  /**
   * Verify that Content-Encoding is matched case-insensitively
   * per HTTP specification.
   */
  public void testHeaderCaseInsensitivity()
        throws java.lang.Throwable {
      // Both lines are removed because the name is matched with startsWithIgnoreCase and the value
      // with equalsIgnoreCase, so nothing is left in the rebuilt header text.
      String responseHeaders = "Content-encoding: GZIP\nContent-Encoding: Deflate";
      RecordedData recordedData = new RecordedData("http://www.site.example", new byte[0], "", responseHeaders, 0);
      URLConnectionHandle uc = recordedData.createConnection();
      Map headerFields = uc.getHeaderFields();
      assertEquals(0, headerFields.size());
  }

  
  public static Test suite() {
    return new TestSuite(RecordedDataTest.class);
  }

  public static void main(java.lang.String[] args) {
    start(RecordedDataTest.class, args);
  }



}
