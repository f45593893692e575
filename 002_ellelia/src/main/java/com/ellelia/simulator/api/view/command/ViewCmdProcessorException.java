package com.ellelia.simulator.api.view.command;

/**
 * Indicates that an error occurred during the command execution.
 */
public class ViewCmdProcessorException extends Exception {
    /**
     * Creates a new ViewCmdProcessorException with no message.
     */
    public ViewCmdProcessorException() {
    }

    /**
     * Creates a new ViewCmdProcessorException with the specified message.
     * @param message the message associated with this exception
     */
    public ViewCmdProcessorException(String message) {
        // The message becomes the standard detail message returned by getMessage().
        super(message);
    }
}
