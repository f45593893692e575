package com.ellelia.api.tool;

import com.ellelia.api.ScriptingContext;

/**
 * IToolContext interface represents the tool context information for use when running custom tools.
 *
 */
public interface IToolContext
    extends ScriptingContext 
{
    /**
     * Gets the custom tool configuration.
     *
     * @return An instance of ICustomToolConfiguration.
     */
    ICustomToolConfiguration getConfiguration();

    /**
     * Gets the output manager.
     *
     * @return An instance of IOutputManager.
     */
    IOutputManager getOutputManager();
}
