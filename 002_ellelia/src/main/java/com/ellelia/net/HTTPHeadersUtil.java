package com.ellelia.net;

import com.ellelia.util.KeyValuePair;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers for parsing HTTP headers.  Header lines are kept as an ordered list
 * rather than a map, so the order of the header lines is preserved.
 */
public class HTTPHeadersUtil {

    /** The 'post' method. */
    private final static String POST_METHOD = "POST";

    /** The 'get' method. */
    private final static String GET_METHOD = "GET";

    /** Where the http prefix starts. */
    private final static String HTTP_PREFIX = "HTTP/";

    /** The http url prefix. */
    private final static String HTTP_URL_PREFIX = "http://";

    /** The https url prefix. */
    private final static String HTTPS_URL_PREFIX = "https://";
    
    /** The secure port number. */
    private final static int SECURE_PORT = 443;
    
    public final static String NL_SOAPACTION = "SOAPAction";

    public final static String NL_ACTION = "action";
    
    public final static String NL_HOST = "Host";
    
    public final static String NL_CONNECTION = "connection";
    
    public final static String NL_CONTENT = "content-length";
    
    public final static String NL_COOKIE = "cookie";
    
    public final static String NL_TRANSFER_ENCODING = "transfer-encoding";
    
    public final static String NL_CHUNKED = "chunked";
    
    public final static String NL_KEEP_ALIVE = "keep-alive";

    
    public final static List<String> NL_IGNORE_HEADERS = 
    	Arrays.asList(
    		new String[] {    		
    				"authorization",
    				"content-md5",
    				"date",
    				"proxy-authorization",
    				"x-forwarded-for",
    				"x-forwarded-proto",
    				NL_CONTENT,
    				"host",
    				NL_COOKIE
    		});

    /**
     * Take a header string and generate a List of keys and values,
     * one entry per non-empty line, in the order of the lines.
     * Lines without a "key:" prefix get an empty key and the whole
     * line as the value.
     * @param header
     * @return the headers
     */
    public static List<KeyValuePair<String, String>> parse(String header) {

        List<KeyValuePair<String, String>> ret = new Vector<KeyValuePair<String, String>>();
        // Lines are split on LF only. Trimming removes the CR of CRLF endings, and blank lines are
        // dropped.
        StringTokenizer strTok = new StringTokenizer(header, "\n");
        while (strTok.hasMoreTokens()) {
            String line  = strTok.nextToken().trim();
            if (line.length() > 0) {
                ret.add(handleLine(line));
            }
        }

        return ret;
    }

    /*
     * Create key and value depending on form of header.  Header may be keyless,
     * be a key: value pair or might be in the form of a request/status line.
     */
    private static KeyValuePair<String,String> handleLine(String line) {
        String key = "";
        String value = "";

        // Check for colon delimiting.
        int colon = line.indexOf(":");
        int space = line.indexOf(" ");
        if (colon != -1 && (space == -1 || colon < space)) {
            key = line.substring(0, colon);
            value = line.substring(colon + 1).trim();
        } else {
            value = line;
        }

        return new KeyValuePair<String,String>(key, value);
    }
    
    /**
     * Method that gets the Page from the header string.
     * @param headerStr
     * @return the page
     */
    public static String getPage(String headerStr) {
        // The page follows the method, whichever it is, e.g. GET, POST or PUT.
        int i0 = -1;
        if (headerStr != null) {
            if (headerStr.startsWith(GET_METHOD)) {
                i0 = GET_METHOD.length();
            } else if (headerStr.startsWith(POST_METHOD)) {
                i0 = POST_METHOD.length();
            } else if (headerStr.indexOf(' ') > 0) {
                i0 = headerStr.indexOf(' ');
            }
            int i1 = headerStr.indexOf(HTTP_PREFIX);
            // The page is the trimmed text between the method and the first "HTTP/"; e.g. "GET
            // /a/b HTTP/1.1" gives "/a/b".
            if (i1 > i0 && headerStr.length() > i1 && i0 > -1) {
                return headerStr.substring(i0, i1).trim();
            }
            return null;
        }
        return null;
    }

    /** 
     * Obtain the full URL from the destination object and the headers.
     * 
     * @param hostObj the destination object.
     * @param headers the headers.
     * @return the destination URL.
     */
    public static String getDestinationURL(Object hostObj, String headers) {
        String page = getPage(headers);
        String ret = null;
        if (hostObj != null) {
            String root = hostObj.toString();
            String protocol = HTTP_URL_PREFIX;

            int index = root.indexOf(':');
            if (index > 0) {
                try {
                    index++;
                    int port = Integer.parseInt(root.substring
                        (index, root.length()));
                    if (port == SECURE_PORT) {
                        protocol = HTTPS_URL_PREFIX;
                    }
                } catch (NumberFormatException e) {
                    Logger.getLogger().error(e.getLocalizedMessage());
                }
            }
            ret = protocol + root + page;
        }
        return ret;
    }

    /**
     * Generate the SOAPAction from the SOAPAction header or from the action header.
     * @param soapActionObj the SOAPActionString, may be null.
     * @param actionObj the actionString
     * @return the new soap action.
     */
    public static String getSOAPAction(Object soapActionObj,
            Object actionObj) {
        String action = null;
        if (soapActionObj != null) {
            action = soapActionObj.toString();
        } else if (actionObj != null) {
            action = actionObj.toString();
        }
        // The SOAPAction value wins over action, and one pair of surrounding quotes is stripped,
        // e.g. a quoted "urn:a" becomes urn:a.
        if (action != null && action.startsWith("\"") && action.endsWith("\"")) {
            action = action.substring(1, action.length() - 1);
        }
        return action;
    }
    
    /**
     * Get the transport version require by the HTTP headers.
     * @param header the HTTP headers.
     * @return the version.
     */
    public static float getTransportVersion(String header) {
        float ret = 1.0f;
        if (header != null) {
            int index = header.indexOf(HTTP_PREFIX);
            // Reads the three characters after the first "HTTP/", e.g. "HTTP/1.1 200 OK" gives
            // 1.1. At least one more character must follow them, and any parse failure keeps the
            // default 1.0.
            if (index != -1 && index + HTTP_PREFIX.length() + 3 < header.length()) {
                String version = header.substring(index + HTTP_PREFIX.length(), 
                    index + HTTP_PREFIX.length() + 3);
                try {
                    ret = Float.parseFloat(version);
                } catch (Throwable th) {
                    // Do nothing
                }
            }
        }
        return ret;
    }
}
