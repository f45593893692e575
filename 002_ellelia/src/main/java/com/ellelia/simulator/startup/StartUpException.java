/*
 * Checked exception reporting a failed start-up step, with an optional underlying cause.
 */
package com.ellelia.simulator.startup;

public class StartUpException extends Exception {

    public StartUpException(String message) {
        super(message);
    }

    public StartUpException(String message, Throwable exception) {
        super(message, exception);
    }

}
