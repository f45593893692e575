package webtool.proxy;

import com.ellelia.xtest.common.SystemInfoUtil;

import java.net.Socket;

/**
 * Customized ClientConnection for virtualize.
 */
public class VirtualizeClientConnection extends webtool.proxy.ClientConnection {

  /**
   * Constructor
   */
  protected VirtualizeClientConnection(Socket client,
                                       AggregateEventHandler eventHandler,
                                       ConnectionController control) {
    super(client, eventHandler, control);
  }

  /**
   * Disables the SSL handshake with the client.
   * @see webtool.proxy.ClientConnection#beginSSLHandshake(HTTPRequestMessage)
   */
  @Override
  protected void beginSSLHandshake(HTTPRequestMessage request) {
  }

  /**
   * Uses the local host name as the SSL connection host.
   * @see webtool.proxy.ClientConnection#getSSLConnectionHost(HTTPRequestMessage)
   */
  @Override
  protected String getSSLConnectionHost(HTTPRequestMessage request) {
    // The host name of this machine is always used, whatever host the request names.
    return SystemInfoUtil.getHostName();
  }

}
