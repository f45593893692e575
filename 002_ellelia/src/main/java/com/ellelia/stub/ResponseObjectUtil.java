package com.ellelia.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Class for writing out a response object over HTTP.
 *
 */
public class ResponseObjectUtil 
{   
    /**
     * Respond over HTTP with the provided ResponseObject instance payload.
     *
     * @param   response    The ResponseObject instance containing the payload.
     * @param   stubResponse    The HttpServletResponse instance that will convey the payload.
     * @throws  IOException
     */
    public static void respondOverHTTP(ResponseObject response, HttpServletResponse stubResponse) throws IOException {
	    // If either argument is null, nothing is written.
	    if (response != null && stubResponse != null) {
	    	OutputStream os = null;
	    	try {
	    		// The stream is obtained first so the finally block knows whether there is
	    		// anything to flush.
	    		os = stubResponse.getOutputStream();
	    		
		    	int status = response.getStatus();
		    	if (status != -1) {
			    	String statusMessage = response.getStatusMessage();
			    	if (statusMessage != null) {
			    		stubResponse.setStatus(status, statusMessage);
			    	} else {
			    		stubResponse.setStatus(status);
			    	}
		    	}
		        
		        String contentType = response.getContentType();
		        if (contentType != null) {
		        	stubResponse.setContentType(contentType);
		        }
		
		        if (response.getContentLength() > 0){
		        	// don't set content length to 0
		        	stubResponse.setContentLength(response.getContentLength());
		        }
		        
		        // Status, content type, length and headers must all be set before the body is
		        // written, because writing can commit the response.
		        addHTTPHeaders(response, stubResponse);
		        
		        // The response must have either a set payload or a written output stream, or
		        // getResponse returns null here.
		        os.write(response.getResponse().getBytes());

	    	} finally {
		        if (os != null) {
		        	// Flush even if writing the payload failed
		        	stubResponse.flushBuffer();
		        }
	    	}
        }
    }
    
    /**
     * Add headers to the payload to be conveyed by the HttpServletResponse instance.
     * @param response
     * @param stubResponse
     */
    private static void addHTTPHeaders(ResponseObject response, HttpServletResponse stubResponse) {
        IStubHeaderProvider provider = response.getStubHeaderProvider("HTTP");
        if (provider != null) {
            Map<String,String> headers = provider.getStubHeaders();
            if (headers != null) {
                Iterator<Map.Entry<String,String>> hEntries = headers.entrySet().iterator();
                while (hEntries.hasNext()) {
                    Map.Entry<String,String> entry = hEntries.next(); 
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // A header that already exists is replaced rather than duplicated, so stub
                    // headers override any set earlier under the same name.
                    if (!stubResponse.containsHeader(name)) {
                        stubResponse.addHeader(name, value);
                    } else {
                        stubResponse.setHeader(name, value);
                    }
                }
            }
        }
    }
}
