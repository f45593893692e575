/*
 * JUnit 3 style test, found through its test-prefixed method, that parses a traffic file resource
 * with the UTF-8 encoding requested. It passes when the first invocation has a request and a
 * response whose body strings are SOAP envelopes. Unlike the other encoding test, it sets no
 * custom encoding property.
 */
package webtool.test.wizard;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TrafficWizardEncodingTest extends com.ellelia.test.TestCase {

  private static final String NL_EBCDIC_TRAFFIC = "ebcdicTraffic.txt";
  
  /**
   * The name chooses which test method the JUnit 3 suite runs.
   */
  public TrafficWizardEncodingTest(String name) {
    super(name);
  }

  public void testTrafficDecoding() throws Exception {
    
    File trafficFile = getFile(NL_EBCDIC_TRAFFIC);
    assertNotNull(trafficFile);
    assertTrue("File name does not exist!", trafficFile.exists());
    
    TrafficProvider provider = ImportFromTrafficFileOptions.getTrafficProvider(trafficFile);
    assertNotNull(provider);

    // Any parse failure propagates as an exception and fails the test.
    List<IInvocation> invocations = provider.getInvocations(trafficFile, "UTF-8");
    assertNotNull(invocations);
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

  public static Test suite() {
    return new TestSuite(TrafficWizardEncodingTest.class);
  }
  
  public static void main(String[] args) {
    start(TrafficWizardEncodingTest.class,args);
  }
}
