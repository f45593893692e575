/*
 * Prints proxy events to standard output for use in a shell. For server responses it writes the
 * raw header bytes of the request and the response. For each other event it prints a one-line
 * message, and the abort, SSL CONNECT and login messages include the well-formed request.
 */
package webtool.proxy;

import java.io.IOException;

/**
 * Used for debugging in a shell
 */
public class DebugProxyListener implements ProxyListener {

    @Override
        public void onResponseFromServer(ProxyEvent conversation) {
                HTTPMessage request = conversation.getRequest();
                HTTPMessage response = conversation.getResponse();

                // Header bytes are written as they are, with no added line breaks, request first.
                // An IOException during writing is ignored, so whatever has not been written yet
                // is dropped.
                try {
                        if (request != null) {
                                System.out.write(request.getHeader().getRawHeader());
                        }
                        if (response != null) {
                                System.out.write(response.getHeader().getRawHeader());
                        }
                } catch (IOException ie) {
                }
        }

    @Override
        public void onRequestFromClient(ProxyEvent message) {
                System.out.println("Received the request...");
        }

    @Override
        public void onAbortedRequestFromClient(ProxyEvent event) {
                // This placeholder is printed when the event or its request is null, so an abort
                // with no request still produces a line.
                String request = "null request";
        
                if ((event != null) && (event.getRequest() != null)) {
                        request = event.getWellFormedRequest();
                }
        
                System.out.println("Client request aborted: " + request);
        }

    @Override
        public void onSSLConnectRequestFromClient(ProxyEvent event) {
                System.out.println("Got SSL Connect: " + event.getWellFormedRequest());
        }

    @Override
        public void onLogin(ProxyEvent event) {
                System.out.println("Saw login: " + event.getWellFormedRequest());
        }

    @Override
        public void onFatalError(ProxyErrorEvent event) {
                System.out.println("Fatal error: " + event.getPrettyErrorMessage());
        }

    @Override
        public void onRequestToServer(ProxyEvent event) {
                System.out.println("Request sent to server...");
        }

    @Override
        public void onResponseToClient(ProxyEvent event) {
                System.out.println("Response sent to client");
        }
}
