package com.ellelia.extension.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.tool.ToolUsable;

/**
 * An interface that describes how to convert a subclass of IToolInput
 * into a usable for the Extension API.
 */
public interface IInputToSpecificUsableFactory {
  /**
   * Create the relevant usable out of the input.  The usable created via this
   * method may be assumed to be added to the batch context.
   * 
   * @param input The provided input, this should not be assumed to not be null 
   * but may return null.
   * @return The ToolUsable created from the provided input.  It is acceptable
   * to return null if the input was not converted.
   * 
   * @see ToolUsable
   */
  public ToolUsable createToolUsable(IToolInput input);
}
