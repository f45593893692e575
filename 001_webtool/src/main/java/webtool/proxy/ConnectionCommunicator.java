/*
 * Relays the messages of one authentication exchange between an existing client connection and
 * server connection, reporting each step to the event handler and the cookie manager. It tracks
 * the latest request sent to the server, and every event it builds pairs that request with a
 * response. writeToServer replaces that request, readFromServer uses it to recognise replies to an
 * SSL CONNECT, and abortCommunication reports it and then clears it. If the client or server
 * connection is null, the methods that use it do nothing, and the read methods return null.
 */
package webtool.proxy;

import java.io.IOException;

import webtool.proxy.cookie.CookieHeaderManager;

public class ConnectionCommunicator {
    private ClientConnection client = null;
    private ServerConnection server = null;
    private AggregateEventHandler eventHandler;
    private CookieHeaderManager cookieMan;
    private boolean isSSL;
    private boolean isPCHeaderUser;
    private boolean isForwardingToProxy;
    /**
     * Set by the constructor and by writeToServer, and cleared by abortCommunication, so a second
     * abort without a new write reports nothing.
     */
    private HTTPRequestMessage latestRequestToServer;

    public ConnectionCommunicator(ClientConnection client, ServerConnection server,
        AggregateEventHandler eventHandler, CookieHeaderManager cookieMan,
        HTTPRequestMessage latestRequestToServer, boolean isPCHeaderUser,
        boolean isSSL, boolean isForwardingToProxy) {
        this.client = client;
        this.server = server;
        this.eventHandler = eventHandler;
        this.cookieMan = cookieMan;
        this.latestRequestToServer = latestRequestToServer;
        this.isPCHeaderUser = isPCHeaderUser;
        this.isSSL = isSSL;
        this.isForwardingToProxy = isForwardingToProxy;
    }

    /**
     * Writes a HTTPResponseMessage to the client via the proxy
     */
    public void writeToClient(HTTPResponseMessage response) throws IOException {
        if (client != null) {
            eventHandler.setState("Write Client");

            // The Proxy-Connection handling is applied before the cookie manager and the client
            // see the response, so both get the same header set.
            HTTPStreamReader.setProxyConnectionHeader(response, isPCHeaderUser);
            ProxyEvent event = new ProxyEvent(latestRequestToServer, response, isSSL);

            cookieMan.onWriteToClient(event);

            client.writeResponse(response);
            eventHandler.onResponseToClient(event);
        }
    }

    /**
     * Writes a HTTPRequestMessage to the server via the proxy
     */
    public void writeToServer(HTTPRequestMessage request) throws IOException {
        if (server != null) {
            convertConnectionHeaders(request);
            // Recorded after the header conversion, so later response and abort events carry the
            // request as it was actually sent.
            latestRequestToServer = request;

            ProxyEvent event = new ProxyEvent(request, null, isSSL);

            // CONNECT requests are still written to the server, but they are not passed to the
            // cookie manager.
            if (!request.isSSLConnectRequest()) {
                cookieMan.receivedRequest(event);
            }

            server.writeRequest(request, event);
        }
    }

    /**
     * Reads a HTTPResponseMessage from the server via the proxy
     */
    public HTTPResponseMessage readFromServer() throws IOException {
        HTTPResponseMessage response = null;

        if (server != null) {
            eventHandler.setState("Read Server");

            boolean responseToSSLConnect = false;

            // If no request has been sent yet, the response is read as an ordinary reply, not as
            // the answer to a CONNECT.
            if (latestRequestToServer != null) {
                responseToSSLConnect = latestRequestToServer.isSSLConnectRequest();
            }

            response = server.readResponse(responseToSSLConnect);

            if (response != null) {
                ProxyEvent event = new ProxyEvent(latestRequestToServer, response, isSSL);

                // A reply to a CONNECT is still returned to the caller, but neither the cookie
                // manager nor the event handler is told about it.
                if (!responseToSSLConnect) {
                    cookieMan.receivedResponse(event);
                    eventHandler.onResponseFromServer(event);
                }
            }
        }

        return response;
    }

    /**
     * Reads a HTTPRequestMessage from the client via the proxy
     */
    public HTTPRequestMessage readFromClient() throws IOException {
        HTTPRequestMessage request = null;

        if (client != null) {
            // The flag tells the client connection whether this client uses the Proxy-Connection
            // header.
            request = client.readRequest(isPCHeaderUser);

            if (request != null) {
                ProxyEvent event = new ProxyEvent(request, null, isSSL);
                eventHandler.onRequestFromClient(event);
            }
        }

        return request;
    }

    /**
     * Aborts communication with the client
     */
    public void abortCommunication() {
        if (latestRequestToServer != null) {
            ProxyEvent event = new ProxyEvent(latestRequestToServer, null, isSSL);
            eventHandler.onAbortedRequestFromClient(event);

            latestRequestToServer = null;
        }
    }

    /**
     * Assumes HTTP 1.0/1.1 and makes sure any proxy connection headers are
     * converted to server request headers (ie Proxy-Connection becomes
     * Connection)
     *
     * @param request
     */
    private void convertConnectionHeaders(HTTPRequestMessage request) {
        // Headers are left as they are when forwarding to another proxy. Otherwise,
        // Proxy-Connection: close becomes Connection: close, and a request with no
        // Proxy-Connection header gets Connection: Keep-Alive.
        if (!isForwardingToProxy) {
            HTTPMessageHeader header = request.getHeader();
            String connectValue = header.getValue( "Proxy-Connection");

            if (connectValue == null) {
                connectValue = "Keep-Alive";
            }

            header.removePair( "Proxy-Connection");
            header.setValue( "Connection", connectValue);
        }
    }
}
