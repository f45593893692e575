/*
 * Callback for one request and reply exchange over a connection's input and output streams, as run
 * by Starter.execRemoteOperation.
 */
package com.ellelia.starter;

import com.ellelia.starter.message.InvalidResponseException;
import com.ellelia.starter.message.RequestConstructionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Operation {
    /**
     * Writes the request to out before reading the reply from in; the caller opens and closes the
     * streams.
     */
    public abstract void exec(InputStream in, OutputStream out)
            throws RequestConstructionException, InvalidResponseException,
            IOException;
}
