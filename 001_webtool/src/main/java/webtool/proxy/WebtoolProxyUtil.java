/*
 * Static helpers the proxy uses around a request: they remove conditional caching headers, fill in
 * credentials from the global authentication settings, and close a socket with its streams.
 * Closing carries on past failures, so the socket is closed on every path, and IOExceptions are
 * logged rather than thrown.
 */
package webtool.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import webtool.mime.MIMEManager;
import webtool.security.Authentication;
import webtool.security.AuthenticationUtil;
import webtool.security.Logger;

public class WebtoolProxyUtil 
{

    private static final String IF_MATCH = "If-Match";

    private static final String IF_MODIFIED_SINCE = "If-Modified-Since";

    private static final String IF_NONE_MATCH = "If-None-Match";

    /**
     * Without these headers the server cannot answer 304 Not Modified on their basis and sends a
     * full response; each header is removed only when present.
     */
    public static void stripCachingHeaders(HTTPMessageHeader msgHeader) {
        if (msgHeader.getValue(IF_MATCH) != null) {
            msgHeader.removePair(IF_MATCH);
        }
        if (msgHeader.getValue(IF_MODIFIED_SINCE) != null) {
            msgHeader.removePair(IF_MODIFIED_SINCE);
        }

        if (msgHeader.getValue(IF_NONE_MATCH) != null) {
            msgHeader.removePair(IF_NONE_MATCH);
        }
    }

    public static void stripCachingHeadersFromNonImageRequest(ProxyEvent message) {
        HTTPRequestMessage request = message.getRequest();
        HTTPMessageHeader msgHeader = request.getHeader();
        String url = message.getWellFormedRequest();
        // URLs that MIMEManager treats as graphics keep their caching headers.
        if (!MIMEManager.isGraphic(url)) {
            stripCachingHeaders(msgHeader);
        }

    }
    
    public static void assignGlobalConnectionAuthentication(ProxyEvent message) {
        Authentication auth = AuthenticationUtil.getGlobalAuthentication();
        if (auth != null && auth.getUseAuth()) {
            int type = auth.getAuthType();
            // Type 2 gets only the service principal, and any other type gets a username and
            // password; nothing is set when global auth is missing or turned off.
            if (type == 2) {
                message.setServicePrincipal(auth.getServiceStr());
            }
            else {
                message.setUsername(auth.getUsernameStr());
                message.setPassword(auth.getPasswordStr());
            }
        }
    }
    
    public static void closeSocket(Socket socket, InputStream in, OutputStream out) {
        try {
            // Nested finally blocks make sure out is flushed and closed even if in.close throws,
            // and closed even if flush throws; when several throw, the last one is caught.
            try {
                if (in != null) {
                    in.close();
                }
            }
            finally {
                if (out != null) {
                    try {
                        out.flush();
                    }
                    finally {
                        out.close();
                    }
                }
            }
        }
        catch (IOException e) {
            Logger.getLogger().warnTrace(e);
        }
        finally {
            // The socket is closed whatever happened above; unchecked exceptions still propagate
            // after it closes.
            closeSocket(socket);
        }

    }
    
    
    public static void closeSocket(Socket socket) {
        // Null and already-closed sockets are skipped, and a close failure is only logged.
        if (socket != null && !socket.isClosed())
            try {
                socket.close();
            }
            catch (IOException ioe) {
                Logger.getLogger().warnTrace(ioe);
            }
    }
}
