/*
 * Parses a recorded HTTP traffic file with the given character encoding into a list of invocations
 * through TrafficUtil, using one shared instance.
 */
package webtool.messaging;

import com.ellelia.net.traffic.HTTPTrafficProvider;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.util.List;

import webtool.net.TrafficUtil;

public class HTTPTrafficProviderImpl implements HTTPTrafficProvider
{
  private static HTTPTrafficProviderImpl _instance;

  
  private HTTPTrafficProviderImpl()
  {
  }

  /**
   * Creates the instance on the first call and returns that same one afterwards.
   */
  public static HTTPTrafficProviderImpl getInstance()
  {
    if(_instance==null) _instance=new HTTPTrafficProviderImpl();
    return _instance;
  }

  public List<IInvocation> getMessages(File trafficFile, String charEncoding) throws InterruptedException
  {
    return TrafficUtil.parse(trafficFile, charEncoding);
  }

  /**
   * Delegates to getMessages, so each call parses the file again.
   */
  public List<IInvocation> getInvocations(File trafficFile, String charEncoding) throws InterruptedException
  {
    return getMessages(trafficFile, charEncoding);
  }

  /**
   * Protocol implemented by this object.
   */
  public TrafficProvider.Protocol getProtocol()
  {
    return TrafficProvider.Protocol.HTTP;
  }
}
