/*
 * Server connection that opens a plain socket to the host and port fixed at construction, ignoring
 * the properties passed to createSocket.
 */
package webtool.proxy;

import java.io.IOException;
import java.net.Socket;

public class ProxyServerConnection extends ServerConnection {
  private String host;
  private int port;
  protected ProxyServerConnection(String host, int port, AggregateEventHandler eventHandler,
    ConnectionController control) {
    super(eventHandler, control);
    this.host = host;
    this.port = port;
  } 
  @Override
  protected Socket createSocket(ServerConnectionProperties serverConnProps) throws IOException {
    Socket socket = new Socket(host, port);
    return socket;
  } 
}
