/*
 * Wraps a raw HTTP header block and keeps it in two forms: as encoded text, and as the ordered
 * list of key/value lines that HTTPHeadersUtil.parse builds from it. Lookups scan that list
 * without regard to case and return the first match. The request or status line is stored under an
 * empty key, so the start-line checks all read it through getHeaderField with the empty name.
 */
package com.ellelia.net;

import com.ellelia.util.KeyValuePair;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * This class represents HTTP headers.  It provides respresentations and methods to retrieve
 * data for these headers.
 */
public class HTTPHeaders 
{
    /** The HTTP response version prefix. */
    private static final String HTTP_RESPONSE_PREFIX   = "HTTP/1.";

    /** The HTTP 1.1 100-continue line. */
    private static final String HTTP_100_CONTINUE_LINE = HTTP_RESPONSE_PREFIX + "1 100 Continue";
    
	/** A byte[] representation of the headers, built from the header string. */
	private ByteStringWrapper _byteStringRepresentation;
	
	/**
	 * Parsed header lines in their original order; duplicate names are kept as separate entries.
	 */
	private List<KeyValuePair<String,String>> keys;
	
	public HTTPHeaders(String headers, String encoding) {
		this._byteStringRepresentation = new ByteStringWrapper(headers, encoding);
		this.keys = HTTPHeadersUtil.parse(headers);
	}
    
    public String getString() {
        return this._byteStringRepresentation.getString();
    }
    
    public String getCharacterEncoding() {
        return this._byteStringRepresentation.getCharacterEncoding();
    }

    /**
     * Returns the value of the first line whose key matches, ignoring case, or null when none
     * does; later duplicates are never returned.
     */
    public String getHeaderField(String name) {
    	String ret = null;
    	if (this.keys != null) {
        	for (KeyValuePair<String, String> kvp : this.keys) {
                if (StringUtil.equalsIgnoreCase(name, kvp.getKey())) {
                    ret = kvp.getValue();
                    break;
                 }
        		 	
        	}
        }
    	return ret;
    }

    public Collection<String> getHeaderNames() {
        Collection<String> headerNames = new Vector<String>();
        if (this.keys != null) {
            for (KeyValuePair<String, String> kvp : this.keys) {
                headerNames.add(kvp.getKey());
            }
        }
        return headerNames;
    }
    
    public String getContentType() {
        return getHeaderField("Content-Type");
    }
    
    public boolean isRequest() {
    	// The start line has an empty key; for example "GET /a HTTP/1.1" has no colon before its
    	// first space, so it parses with key "".
    	String method = getHeaderField("");
    	if (method == null) {
    		return false;
    	}
    	for (String m : HTTPParseStateProvider.NL_REQUEST_METHODS) {
    		if (method.startsWith(m)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean isResponse() {
    	String method = getHeaderField("");
    	if (method == null) {
    		return false;
    	}
    	// Only the start line is checked, so both "HTTP/1.1 200 OK" and "HTTP/1.0 404 Not Found"
    	// count as responses.
    	if (method.startsWith(HTTP_RESPONSE_PREFIX)) {
			return true;
    	}
    	return false;
    }
    
    public boolean is100Continue() {
        String method = getHeaderField("");
        if (method == null) {
            return false;
        }

        if (method.startsWith(HTTP_100_CONTINUE_LINE)) {
            return true;
        }

        return false;
    }

}
