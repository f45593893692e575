/*
 * Hands out new command-line tools with generated names, building each name from a counter that
 * every getNewTool call advances and passing it to create, which subclasses may override.
 */
package com.ellelia.gui;

import com.ellelia.tool.CommandLineTool;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolFactory;

public class DefaultToolFactory implements ToolFactory {

    private static final String NL_NAME = "untitled";

    private String name = NL_NAME;
    protected int untitledNumber = 0;
    protected Console console;

    public DefaultToolFactory(Console aConsole) {
        console = aConsole;
    }

    public Tool getNewTool() {
        name = NL_NAME;
        // The suffix is dropped only when the counter is 1, so successive calls give "untitled 0",
        // "untitled", then "untitled 2".
        if (untitledNumber != 1)
            name = name + " " + untitledNumber;
        untitledNumber++;

        return create(name);
    }

    protected Tool create(String aName) {
        return new CommandLineTool(aName);
    }
}
