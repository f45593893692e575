/*
 * Checks that a traffic file declaring character set 37 still decodes correctly while a system
 * property forces a custom UTF-8 encoding. The property is set once before the class's tests and
 * cleared afterwards. The test finds a provider for the file, parses it as UTF-8, and requires the
 * first invocation to have a request and a response whose bodies are SOAP envelopes.
 */
package webtool.test.wizard;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.util.List;

import junit.framework.TestSuite;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Encoding tests for UTF-8 traffic messages declaring character set 37.
 */
@RunWith(BlockJUnit4ClassRunner.class)
public class TrafficWizardEncodingSchwabTest extends com.ellelia.test.TestCase {
  
  private static final String NL_UTF8_CHARSET37_TRAFFIC = "utf8TrafficWith37Charset.txt";
  
  private static final String NL_NAME = "example";

  /**
   * The JUnit 4 runner needs a public no-argument constructor, so a fixed test name is passed to
   * the base TestCase.
   */
  public TrafficWizardEncodingSchwabTest() {
    super(NL_NAME);
  }

  /**
   * Runs once before any test, so the property is already in place when the provider parses the
   * file.
   */
  @BeforeClass
  public static void setCustomEncoding() {
    //Force custom encoding
    System.setProperty("mq.force.custom.encoding", "UTF-8");
  }
  
  @AfterClass
  public static void resetCustomEncoding() {
    System.clearProperty("mq.force.custom.encoding");
    // Confirms the property is really gone, so later tests in the same JVM do not inherit the
    // forced encoding.
    assertEquals(null, System.getProperty("mq.force.custom.encoding"));
  }
 
  @Test
  public void testSpecialSchwabCase() throws Exception {
    
    File trafficFile = getFile(NL_UTF8_CHARSET37_TRAFFIC);
    assertNotNull(trafficFile);
    assertTrue("File name does not exist!", trafficFile.exists());
    
    TrafficProvider provider = ImportFromTrafficFileOptions.getTrafficProvider(trafficFile);
    assertNotNull(provider);

    List<IInvocation> invocations = provider.getInvocations(trafficFile, "UTF-8");
    assertNotNull(invocations);
    // The size check guards the get(0) below; only the first invocation is examined.
    assertTrue("Missing invocations!", invocations.size() > 0);
    IInvocation invocation = invocations.get(0);
    ITracedMessage request = invocation.getRequestMessage();
    ITracedMessage response = invocation.getResponseMessage();
    assertNotNull(request);
    assertNotNull(response);

    String requestMsg = request.getBodyString();
    String responseMsg = response.getBodyString();
    assertTrue("Request message is not a valid SOAP envelope!", com.ellelia.xml.XMLUtil.isSoapEnvelope(requestMsg));
    assertTrue("Response message is not a valid SOAP envelope!", com.ellelia.xml.XMLUtil.isSoapEnvelope(responseMsg));
  }

  public static junit.framework.Test suite() {
    return new TestSuite(TrafficWizardEncodingSchwabTest.class);
  }
  
  public static void main(String[] args) {
    start(TrafficWizardEncodingSchwabTest.class, args);
  }
}
