package com.ellelia.tool;

import com.ellelia.api.tool.IToolInput;

/**
 * This interface is implemented by classes providing access to underlying ToolUsable object.
 */
public interface IToolInputWrapper extends IToolInput {

	/**
	 * @return wrapped ToolUsable instance
	 */
	public ToolUsable getToolUsable();
}
