/*
 * Loads three sample traffic files (HTTP, JMS and MQ) through the provider that
 * ImportFromTrafficFileOptions picks for each file, and asserts that every request and response
 * message of every parsed invocation has an operation name with content.
 */
package webtool.messaging;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.net.traffic.TrafficProvider;
import com.ellelia.test.TestCase;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.util.List;

import webtool.test.wizard.ImportFromTrafficFileOptions;

/**
 * Traced messages tests.
 */

public class TracedMessagesTest extends TestCase {

  public TracedMessagesTest(String sName) {
    super(sName);
  }
  
  /**
   * Each file runs the same steps: locate it, pick a provider, parse it as UTF-8, then check it. A
   * missing file or a null provider fails before parsing starts.
   */
  public void testOperationNames() throws Exception {
    File file = getFile("TrafficBookStore_HTTP.txt");
    assertNotNull("File not found.  "+file, file);
    TrafficProvider trafficProvider = ImportFromTrafficFileOptions.getTrafficProvider(file);
    assertNotNull(trafficProvider);
    List<IInvocation> invocations = trafficProvider.getInvocations(file, "UTF-8");
    assertInvocations(invocations);
    
    file = getFile("TrafficBookStore_JMS.txt");
    assertNotNull("File not found.  "+file, file);
    trafficProvider = ImportFromTrafficFileOptions.getTrafficProvider(file);
    assertNotNull(trafficProvider);
    invocations = trafficProvider.getInvocations(file, "UTF-8");
    assertInvocations(invocations);
    
    file = getFile("TrafficBookStore_MQ.txt");
    assertNotNull("File not found.  "+file, file);
    trafficProvider = ImportFromTrafficFileOptions.getTrafficProvider(file);
    assertNotNull(trafficProvider);
    invocations = trafficProvider.getInvocations(file, "UTF-8");
    assertInvocations(invocations);
  }
  
  /**
   * An empty invocation list passes with no assertions made.
   */
  private void assertInvocations(List<IInvocation> invocations) {
    for (IInvocation invocation : invocations) {
      assertMessageOperation(invocation.getRequestMessage());
      assertMessageOperation(invocation.getResponseMessage());
    }
  }
  
  private void assertMessageOperation(ITracedMessage message) {
    assertTrue("Missing operation name.", StringUtil.hasContent(message.getOperationName()));
  }
}
