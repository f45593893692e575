package com.ellelia.starter;

/**
 *  Thrown when an error occurs during COM service location
 * requests.
 */
public class StarterLocatorException extends Exception {

    public StarterLocatorException() { }

    /**
     * setServerPorts and locateStarters build the message from the port values involved.
     */
    public StarterLocatorException(String message) {
        super(message);
    }
}
