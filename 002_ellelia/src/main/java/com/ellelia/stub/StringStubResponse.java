package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;

import java.io.IOException;

/**
 * A stub response for String responses.
 * 
 */
public class StringStubResponse implements StubResponse {
    // The stringified response contents.
    private String stringResponse;
    // The encoding used for the stringified response contents.
    private String stringEncoding;
    // The stored ByteStringWrapper initialized on first request for the response
    // contents.
    private ByteStringWrapper responseWrapper;

    /**
     * Create a new instance with the supplied String response and charset encoding
     * values.
     * 
     * @param response     The intended String response contents
     * @param charEncoding The character encoding to use when populating a
     *                     ByteStringWrapper instance
     */
    public StringStubResponse(String response, String charEncoding) {
        // Neither value is checked here. Problems with them only surface when getResponse builds
        // the wrapper.
        this.stringResponse = response;
        this.stringEncoding = charEncoding;
    }

    /**
     * The wrapper is built on the first call and the same instance is returned afterwards. Any
     * IOException from building it is raised here, not in the constructor.
     */
    public ByteStringWrapper getResponse() throws IOException {
        if (this.responseWrapper == null) {
            this.responseWrapper = new ByteStringWrapper(stringResponse, stringEncoding);
        }
        return this.responseWrapper;
    }

    public String getStringResponse() {
        return this.stringResponse;
    }

    public String getStringEncoding() {
        return this.stringEncoding;
    }
}
