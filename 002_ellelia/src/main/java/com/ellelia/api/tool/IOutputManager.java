package com.ellelia.api.tool;

/**
 * Runs the tools attached to the outputs of a custom tool.
 */
public interface IOutputManager
{
  /**
   * Runs the tools attached to the output with that key on the input.
   * @return true when they succeeded
   */
  boolean runOutput(String key, IToolInput input, IToolContext context) throws InterruptedException, CustomToolException;
}
