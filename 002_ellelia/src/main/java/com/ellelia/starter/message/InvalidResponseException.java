package com.ellelia.starter.message;

/**
 * This class signals that an Invalid response was encountered
 * when checking the status of a Starter.
 */
public class InvalidResponseException extends Exception {

    public InvalidResponseException() { }

    /**
     * Response parsing throws this, and the locator drops responses that cause it.
     */
    public InvalidResponseException(String message) {
        super(message);
    }
}
