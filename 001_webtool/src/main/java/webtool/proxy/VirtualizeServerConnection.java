package webtool.proxy;

import java.io.IOException;
import java.net.Socket;

import webtool.security.KeyStoreData;

/**
 * ServerConnection that allows SSL to be enabled on the client side, the server side, or both.
 */
public class VirtualizeServerConnection extends webtool.proxy.ServerConnection {

  //We will hold these to mimic client SSL setup and server SSL setup based on the User's indications.
  private final boolean isServerSSL;
  private final boolean isClientSSL;
  
  /**
   * Key store data used when both client and server use SSL.
   */
  private final KeyStoreData userKSD;

  /**
   * Constructor
   */
  protected VirtualizeServerConnection(boolean isServerSSL, boolean isClientSSL, KeyStoreData userKSD, AggregateEventHandler eventHandler,
                                       ConnectionController control) {
    super(eventHandler, control);

    this.isServerSSL = isServerSSL;
    this.isClientSSL = isClientSSL;
    this.userKSD = userKSD;
  }

  /**
   * Creates the SSL socket with the user key store when both client and server use SSL.
   * @see webtool.proxy.ServerConnection#createSSLSocket(java.lang.String, int)
   */
  @Override
  protected Socket createSSLSocket(String host, int port) throws IOException {
    Socket serverSocket = null;

    // The user key store is used only when both client and server use SSL. Otherwise the base
    // class builds the socket.
    if (isClientSSL && isServerSSL) {
      serverSocket = socketFactory.createSSLSocket(host, port, userKSD, eventHandler);
    }
    else {
      //use base class to create the socket.
      serverSocket = super.createSSLSocket(host, port);
    }

    return serverSocket;
  }

  /**
   * @see webtool.proxy.ServerConnection#createSocket(webtool.proxy.ServerConnectionProperties)
   */
  @Override
  protected Socket createSocket(ServerConnectionProperties serverConnProps) throws IOException {

    Socket socket = null;
    // Only isServerSSL decides whether the backend socket uses SSL; isClientSSL alone leaves a
    // plain socket. Both flags together add the user key store for backends that require client
    // auth.
    if (isClientSSL && isServerSSL) {
      //Put the user specific Keystore here. This is for backend servers with Client auth enabled.
      socket = getSSLSocket(serverConnProps, eventHandler, userKSD);
    }
    else if (isServerSSL){//SSL on the backend only, not the client.
      // No key store data is passed for backend-only SSL.
      socket = getSSLSocket(serverConnProps, eventHandler, null);
    }
    else {
      socket = super.createSocket(serverConnProps);
    }
    return socket;
  }

  //Creates an SSL socket to the server, optionally with client key store data
  private Socket getSSLSocket(ServerConnectionProperties serverConnProperties, AggregateEventHandler eventHandler,
                              KeyStoreData clientKSD) throws IOException {
    String host = serverConnProperties.getHost();
    int port = serverConnProperties.getPort(false);

    // if the original request doesn't specify a port assume port 443
    if(port == -1){
      port = 443;
    }
    Socket ret = null;
    // Forwarded connections are opened through the forward proxy, using the original request;
    // others connect to the host directly.
    if (serverConnProperties.isForwarding()){
      ret = socketFactory.sslToForwardProxy(host, port, serverConnProperties, serverConnProperties.getRequest(), eventHandler,
                                            clientKSD);
    }
    else{
      ret = socketFactory.createSSLSocket(host, port, clientKSD, eventHandler);
    }
    // If the read timeout cannot be set, the socket is closed and null is returned. Callers must
    // therefore handle a null socket, which the factory may also return.
    try{
      if (ret != null){
        ret.setSoTimeout(Proxy.defaultTimeout);
      }
    }
    catch (IOException ioe){
      WebtoolProxyUtil.closeSocket(ret);
      ret = null;
    }
    return ret;
  }

}
