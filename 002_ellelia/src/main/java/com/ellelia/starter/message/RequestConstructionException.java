package com.ellelia.starter.message;

/**
 * This class signals that an exception occurred
 * when constructing a message for the server.
 */
public class RequestConstructionException extends Exception {

    public RequestConstructionException() {}

    /**
     * Wraps failures while building a request, such as a file read error during sync.
     */
    public RequestConstructionException(String message) {
        super(message);
    }
}
