package webtool.net.ntlm;

import com.ellelia.net.URLConnectionHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP connection that authenticates with NTLM: a Type 1 message is sent,
 * the server's Type 2 challenge is read from the 401 (or 407 for a proxy)
 * response, and the request is sent again with the Type 3 answer. Once
 * connected, it behaves as the answered connection.
 */
public class NTLMConnection extends HttpURLConnection
{
    private static final String NL_NTLM = "NTLM";
    private static final String NL_AUTHORIZATION = "Authorization";
    private static final String NL_AUTHENTICATE = "WWW-Authenticate";
    private static final String NL_PROXY_AUTHORIZATION = "Proxy-Authorization";
    private static final String NL_PROXY_AUTHENTICATE = "Proxy-Authenticate";
    private static final String NL_POST = "POST";

    private final String user;
    private final String password;
    private final boolean proxy;
    private final SSLSocketFactory socketFactory;
    private final Map<String, List<String>> requestHeaders;
    private byte[] post;
    private HttpURLConnection answered;

    /**
     * @param handle the request that was refused (its URL, method and headers are reused)
     * @param user the login, optionally prefixed with the domain
     * @param password the password
     * @param code 401 for a server, 407 for a proxy
     */
    public NTLMConnection(URLConnectionHandle handle, String user, String password, int code)
    {
        this(handle, user, password, code, null);
    }

    public NTLMConnection(URLConnectionHandle handle, String user, String password, int code, SSLSocketFactory factory)
    {
        super(handle.getURL());
        this.user = (user == null) ? "" : user;
        this.password = (password == null) ? "" : password;
        this.proxy = (code == HTTP_PROXY_AUTH);
        this.socketFactory = factory;
        URLConnection c = handle.getConnection();
        Map<String, List<String>> headers = null;
        try {
            headers = c.getRequestProperties();
        } catch (IllegalStateException e) {
            // already connected: the headers can no longer be read
        }
        this.requestHeaders = headers;
        String m = handle.getRequestMethod();
        if (m != null) {
            this.method = m;
        }
    }

    /** Sets the body to post with the request, or null for none. */
    public void setPostProperties(byte[] post)
    {
        this.post = post;
        if (post != null) {
            this.method = NL_POST;
        }
    }

    private HttpURLConnection open(String authorization) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (socketFactory != null && c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(socketFactory);
        }
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (requestHeaders != null) {
            for (Map.Entry<String, List<String>> e : requestHeaders.entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                for (String v : e.getValue()) {
                    c.addRequestProperty(e.getKey(), v);
                }
            }
        }
        c.setRequestProperty(proxy ? NL_PROXY_AUTHORIZATION : NL_AUTHORIZATION, NL_NTLM + " " + authorization);
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            try {
                out.write(post);
            } finally {
                out.close();
            }
        }
        return c;
    }

    private static void consume(HttpURLConnection c)
    {
        try {
            InputStream in = (c.getResponseCode() >= 400) ? c.getErrorStream() : c.getInputStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                    // drained so the connection is kept alive for the next message
                }
                in.close();
            }
        } catch (IOException e) {
            // nothing to drain
        }
    }

    public void connect() throws IOException
    {
        if (connected) {
            return;
        }
        HttpURLConnection first = open(NTLMUtil.createType1Message(user));
        String challenge = null;
        List<String> values = first.getHeaderFields().get(proxy ? NL_PROXY_AUTHENTICATE : NL_AUTHENTICATE);
        if (values != null) {
            for (String v : values) {
                if (v != null && v.startsWith(NL_NTLM + " ")) {
                    challenge = v.substring(NL_NTLM.length() + 1).trim();
                    break;
                }
            }
        }
        consume(first);
        if (challenge == null) {
            // the server did not take part: its answer stands
            answered = first;
        } else {
            answered = open(NTLMUtil.createType3Message(challenge, user, password));
        }
        responseCode = answered.getResponseCode();
        responseMessage = answered.getResponseMessage();
        connected = true;
    }

    public void disconnect()
    {
        if (answered != null) {
            answered.disconnect();
        }
    }

    public boolean usingProxy()
    {
        return proxy || (answered != null && answered.usingProxy());
    }

    public int getResponseCode() throws IOException
    {
        connect();
        return responseCode;
    }

    public InputStream getInputStream() throws IOException
    {
        connect();
        return answered.getInputStream();
    }

    public InputStream getErrorStream()
    {
        return (answered == null) ? null : answered.getErrorStream();
    }

    public String getHeaderField(String name)
    {
        return (answered == null) ? null : answered.getHeaderField(name);
    }

    public String getHeaderField(int n)
    {
        return (answered == null) ? null : answered.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n)
    {
        return (answered == null) ? null : answered.getHeaderFieldKey(n);
    }

    public Map<String, List<String>> getHeaderFields()
    {
        return (answered == null) ? super.getHeaderFields() : answered.getHeaderFields();
    }
}
