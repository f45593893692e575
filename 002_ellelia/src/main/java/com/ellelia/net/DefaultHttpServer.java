package com.ellelia.net;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

// DefaultHttpServer - Adds useful keywords on top of the socket
public abstract class DefaultHttpServer extends HttpServer
{
    /**
     * The 'post' method.
     */
    private final static String POST_METHOD = "POST";

    /**
     * The http prefix.
     */
    private final static String HTTP_PREFIX = "HTTP";

    /**
     * The error message when the body is unable to be extracted.
     */
    private final static String BODY_EXTRACT_ERROR = "could not extract the body from the request";

    /**
     * The error message when the HTTP header is unable to be extracted.
     */
    private final static String HEADER_EXTRACT_ERROR = "could not extract the HTTP header from the request";

    /**
     * The content length header.
     */
    private final static String CONTENT_LENGTH_HEADER = "Content-Length";

    /**
     * The content type header.
     */
    private final static String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * The 'date' header.
     */
    private final static String DATE_HEADER = "Date";

    /**
     * The 'server' header.
     */
    private final static String SERVER_HEADER = "Server";

    /**
     * The text/html header.
     */
    private final static String TEXT_HTML_TYPE = "text/html";

    /**
     * The code key.
     */
    private final static String CODE_KEY = "Code";

    /**
     * The character set parameter.
     */
    private final static String CHARSET_PARAM = "charset";

    /**
     * The version number of the HTTP response line.
     */
    private final static String HTTP_1_1_PREFIX = "HTTP/1.1 ";

    /**
     * The HTTP 1.1 response line with code 200.
     */
    private final static String HTTP_1_1_200_OK_LINE = "HTTP/1.1 200 OK";

    /**
     * Constructor
     */
    public DefaultHttpServer() {
        super();
    }

    /**
     * Constructor
     * @param port
     */
    public DefaultHttpServer(int port) {
        super(port);
    }

    /**
     * Compare this DefaultHttpServer to another object for equivalence. equals
     * returns false if obj is not an instance of DefaultHttpServer, otherwise
     * defers to the superclass.
     * 
     * @param obj -- A reference to the object to compare with the current
     *            HTTPServer object.
     * 
     * @return boolean -- Value representing whether the two objects are
     *          equivalent.
     */
    @Override
    public boolean equals(Object obj) {

        // A non-DefaultHttpServer is never equal; the rest is left to the superclass, as is
        // hashCode, keeping the two consistent.
        if (!(obj instanceof DefaultHttpServer))
            return false;

        return super.equals(obj);
    }

    /**
     * Hashcode
     * @return the hashcode.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Process the request.
     * @param req the request string
     * @param sock  the socket.
     * @param force whether to handle a POST even if its body is shorter than its Content-Length.
     * @return flag indicating whether the processing was successful
     */
    @Override
    protected boolean process(String req, Socket sock, boolean force)
            throws IOException {
        // Skipping four characters removes "GET " or "POST"; the tokenizer then drops any leading
        // space, so the first token is the request target. Requests of four characters or fewer
        // are rejected.
        if (req.length() <= 4)
            return false;
        boolean post = req.startsWith(POST_METHOD);
        StringTokenizer st = new StringTokenizer(req.substring(4));
        String url = st.nextToken();
        // When the target is missing the first token is the version, e.g. "HTTP/1.1", and the root
        // path is used instead. The match is case-sensitive.
        if (url.startsWith(HTTP_PREFIX))
            url = "/";

        return handleRequest(req, post, url, sock, force);

    }

    /**
     * Handle the request.
     * @param request the request string
     * @param post  whether the request is a POST.
     * @param url  the url.
     * @param sock  the socket.
     * @return boolean flag indicating whether the request was successful
     */
    protected boolean handleRequest(String request, boolean post, String url,
            Socket sock) throws IOException {
        // This variant always forces, so a POST is handled even if its body is shorter than its
        // Content-Length.
        return handleRequest(request, post, url, sock, true);
    }

    /**
     * Handle the request.
     * @param request the request string
     * @param post  whether the request is a POST.
     * @param url  the url.
     * @param sock  the socket.
     * @param force whether to handle a POST even if its body is shorter than its Content-Length.
     * @return boolean flag indicating whether the request was successful
     */
    protected boolean handleRequest(String request, boolean post, String url,
            Socket sock, boolean force)
            throws IOException {
        String body = null;
        String header = request;

        String crlf = "\r\n";
        String lf = "\n";
        String nl = crlf;

        if (post) {
            // The header ends at the first blank line, with CRLF CRLF preferred and LF LF as the
            // fallback; the chosen line ending is reused to split the header. E.g. "POST /
            // HTTP/1.1\r\nA: b\r\n\r\nx=1" gives body "x=1".
            int idx = request.indexOf(crlf + crlf);
            if (idx == -1) {
                idx = request.indexOf(lf + lf);
                nl = lf;
            } else {
                nl = crlf;
            }
            if (idx >= 0) {
                body = request.substring(idx + nl.length() + nl.length());
                header = request.substring(0, idx);
            }
            // A POST without a blank line has no body and is rejected without a response.
            if (body == null) {
                AppLogger.showMessage(BODY_EXTRACT_ERROR);
                return false;
            }
            if (header == null) {
                AppLogger.showMessage(HEADER_EXTRACT_ERROR);
                return false;
            }
        }
        Hashtable<String, String[]> props = new Hashtable<String, String[]>();
        // StringTokenizer treats each delimiter character separately. With CRLF, both CR and LF
        // split lines and empty lines vanish, so a GET sent with bare LF endings still splits.
        StringTokenizer st = new StringTokenizer(header, nl);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Only lines containing ": " are kept, so the request line and "key:value" without a
            // space are ignored. Keys keep their case, and repeated headers collect their values
            // in arrival order.
            int col = token.indexOf(": ");
            if (col >= 0) {
                String key = token.substring(0, col);
                String value = token.substring(col + 2);
                String[] val = props.get(key);
                if (val == null) {
                    props.put(key, new String[]{value});
                } else {
                    String[] tmp = new String[val.length + 1];
                    for (int i = 0; i < val.length; i++) tmp[i] = val[i];
                    tmp[val.length] = value;
                    props.put(key, tmp);
                }
            }
        }
        // Unless forced, a POST whose body is shorter than its first Content-Length value returns
        // false without a response. The body length counts characters, and an unparsable or
        // non-positive length skips the check.
        if (!force && post) {
        	String[] contentLength = props.get(CONTENT_LENGTH_HEADER);
            if (contentLength != null && contentLength.length > 0) {
            	try {
                	int len = Integer.parseInt(contentLength[0]);
                	if (len > 0 && body != null && body.length() < len) return false;
            	} catch (NumberFormatException nfe) {
            	    // ignore an unparsable Content-Length
            	}
            }
        }
        // Defaults that processRequest may overwrite; an Integer under "Code" sets the status line
        // and is not sent as a header.
        Hashtable<String, Object> response = new Hashtable<String, Object>();
        response.put(DATE_HEADER, formatDate(System.currentTimeMillis()));
        response.put(SERVER_HEADER, getServerName());
        response.put(CONTENT_TYPE_HEADER, TEXT_HTML_TYPE);
        Object obj = processRequest(url, props, body, post, response, sock);

        // A null result from processRequest becomes an internal server error.
        if (obj != null) {
            StringBuilder res = new StringBuilder();
            Object code = response.get(CODE_KEY);
            if (code instanceof Integer) {
                int sc = ((Integer) code).intValue();
                res.append(HTTP_1_1_PREFIX + sc + " " + getDescription(sc)
                        + crlf);
                response.remove(CODE_KEY);
            } else {
                res.append(HTTP_1_1_200_OK_LINE + crlf);
            }

            // Hashtable order is unspecified, so header lines come out in no fixed order; an array
            // value produces one line per element.
            Enumeration<String> key_enum = response.keys();
            while (key_enum.hasMoreElements()) {
                String key = key_enum.nextElement();
                Object theValue =response.get(key);
                if (theValue instanceof String[]) {
                    String[] val = (String[])theValue;
                    for (int i = 0; i < val.length; i++) {
                        res.append(key + ": " + val[i] + crlf);
                    }
                } else if(null!=theValue) {
                    res.append(key + ": " + theValue.toString() + crlf);                  	
                }
            }
            res.append(crlf);

            OutputStream lout = null;

            try {

                lout = new BufferedOutputStream(sock.getOutputStream());
                log(res.toString());
                // The status and header lines are encoded with the platform default charset.
                lout.write(res.toString().getBytes());
                if (obj instanceof byte[]) {
                    lout.write((byte[]) obj);
                } else if (obj instanceof String) {
                    String enc = null;
                    String contentType = (String) response.get(CONTENT_TYPE_HEADER);
                    if (contentType != null) {
                        int idx = contentType.indexOf(CHARSET_PARAM);
                        if (idx >= 0) {
                            // The text after "charset" (7 characters) is split on '=' and spaces,
                            // and quotes become spaces before trimming; e.g. text/xml;
                            // charset="UTF-8" yields UTF-8. Without a charset the platform default
                            // is used, and an unknown name throws.
                            StringTokenizer st1 = new StringTokenizer(contentType.substring(idx + 7), "= ");
                            if (st1.hasMoreTokens()) {
                                enc = st1.nextToken().replace('"', ' ').trim();
                            }
                        }
                    }
                
                OutputStreamWriter osw = null;
                try {
                    if (enc == null) {
                        osw = new OutputStreamWriter(lout);
                    } else {
                        osw = new OutputStreamWriter(lout, enc);
                    }
                    osw.write((String) obj);
                } finally {
                    // Closing the writer flushes it and closes the underlying stream.
                    if (osw != null) osw.close();
                }
                }
            } finally {
                // This close also flushes the buffered stream, which a byte[] body relies on. A
                // result that is neither byte[] nor String sends only the headers.
                if (lout != null) lout.close();
            }
            return true;
        }
        return internalServerError(sock);
    }

    /**
     * Process the request.
     * @param url the url
     * @param header the header.
     * @param body the body string.
     * @param post whether the request is a POST
     * @param response the response.
     * @param sock the socket.
     * @return Object - the response
     * @throws IOException on I/O failure
     */
    protected abstract Object processRequest(String url, Hashtable<String, String[]> header,
            String body, boolean post, Hashtable<String, Object> response, Socket sock) throws IOException;

    protected void defaultHttpServerReadExternal(SerializationInput in) throws java.io.IOException, java.lang.ClassNotFoundException {
        // Reads the version byte written by writeExternal, then the superclass data; versions
        // above 1 are rejected. Both methods must keep this order.
        byte version = in.readByteVersion();
        if (version > 1) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
    }

    @Override
    protected void readExternal(SerializationInput in) throws java.io.IOException, java.lang.ClassNotFoundException {
            defaultHttpServerReadExternal(in);
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws java.io.IOException {
        out.writeByteVersion(1);
        super.writeExternal(out);
    }

    /**
     * Get the server name.
     *
     * @return The server name.
     */
    protected String getServerName() {
        // Defaults to the runtime class name, so each subclass reports its own name.
        return getClass().getName();
    }
}
