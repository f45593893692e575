package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;

import java.io.IOException;

/**
 * Generic interface all stubs responses inherit from.
 */
public interface StubResponse
{
    /**
     * Transforms the stub available data into an encoded field.
     * We need this our very specific compression schemes, etc. to
     * convert data fields for transport to persisted forms. 
     * 
     * This abstracts the steps required to transform data that is stored
     * in class/type specific field members, into embedded form for 
     * search.  This allows compression, persistence, and type specifics to
     * be hidden inside the response class.
     * 
     * @throws IOException if thrown during persistence
     */
    public ByteStringWrapper getResponse() throws IOException;
}
