/*
 * Adapts parsed HTTP traffic to the IInvocation model and pulls a destination URL and SOAP action
 * out of a traced request through HTTPHeadersUtil.
 */
package webtool.net;

import com.ellelia.net.HTTPHeadersUtil;
import com.ellelia.net.HTTPMessagePair;
import com.ellelia.net.HTTPParserUtil;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class TrafficUtil {

  /**
   * Wraps each request/response pair from HTTPParserUtil in an adapter; a missing or unreadable
   * file is logged and yields an empty list instead of an exception.
   */
  public static List<IInvocation> parse(File file, String charEncoding) throws InterruptedException {
    List<IInvocation> invocations = new Vector<IInvocation>();
    try {
      List<HTTPMessagePair> messagePairs = HTTPParserUtil.parse(file, charEncoding);

      for (HTTPMessagePair messagePair : messagePairs) {
        IInvocation invocation = new HTTPMessagePairIInvocationAdapter(messagePair);
        invocations.add(invocation);
      }
    } catch (FileNotFoundException exception) {
      AppLogger.logException(exception);
    } catch (IOException exception) {
      AppLogger.logException(exception);
    }
    return invocations;
  }

  /**
   * Hands the Host header value and the full header text to HTTPHeadersUtil, which returns the
   * URL.
   */
  public static String getDestinationURL(ITracedMessage requestMessage) {
    Object host = requestMessage.getHeaderField("Host");

    String headers = requestMessage.getHeaders();

    return HTTPHeadersUtil.getDestinationURL(host, headers);
  }

  /**
   * Supplies both the SOAPAction and action header values; HTTPHeadersUtil chooses between them.
   */
  public static String getSOAPAction(ITracedMessage requestMessage) {
    return HTTPHeadersUtil.getSOAPAction(requestMessage.getHeaderField("SOAPAction"), requestMessage.getHeaderField("action"));
  }

}
