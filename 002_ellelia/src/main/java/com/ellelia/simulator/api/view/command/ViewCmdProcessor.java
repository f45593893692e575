package com.ellelia.simulator.api.view.command;

import java.util.Vector;

/**
 * Implementations treat the first element as the command name and any later elements as its
 * parameters.
 */
public interface ViewCmdProcessor {

    /**
     * Executes a command.
     * @param cmds of Strings, the first of which identifies the name of the command
     * and the remainder of which, if any, parameterize the command.
     * @return a Vector of Strings which may either confirm success (if execution was
     * successful) or provide information to the client regarding command execution
     * and state.
     * @throws ViewCmdProcessorException if an error occurred during command execution.
     */
    public Vector<String> exec(Vector<String> cmds) throws ViewCmdProcessorException;

}
