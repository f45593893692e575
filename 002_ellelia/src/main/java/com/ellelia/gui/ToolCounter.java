package com.ellelia.gui;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;

/**
 * Facade to count output items instead of qualifying them.
 *
 */
public class ToolCounter extends Tool {

	private Tool tool;
	/**
	 * Never reset here; it accumulates across every item and batch this instance processes.
	 */
	private int ct = 0;

	public ToolCounter(Tool tool) {
		this.tool = tool;
	}

	/*
	 * Counts the item if the underlying tool accepts it.
	 */
	protected Object applyTool(ToolUsable item, BatchContext b, Context context) {
		// Only items the wrapped tool accepts are counted. The wrapped tool is never applied, and
		// no output is returned.
		if (tool.accepts(item)) {
			ct++;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.Tool#accepts(com.ellelia.tool.ToolUsable)
	 */
	public boolean accepts(ToolUsable item) {
		return tool.accepts(item);
	}

	/**
	 * Returns true is obj is equal to this object.
	 *
	 * @param obj the object to compare
	 * @return true if obj equals this object, false otherwise
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ToolCounter)) {
			return false;
		}
		return toolEquals(obj);
	}

	/**
	 * The hashCode is based on the getName() call.
	 *
	 * @return the hashCode based on the String.hashCode for getName().
	 */
	public int hashCode() {
		// getName() must be non-null here.
		return getName().hashCode();
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.Tool#getResultWindow()
	 */
	public ResultWindow getResultWindow() {
		return null;
	}

	/**
	 * Returns the number of items accepted by the underlying Tool.
	 */
	public int getCount() {
		return ct;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.Tool#wrapBatchUsable(com.ellelia.tool.BatchUsable)
	 */
	public boolean wrapBatchUsable(BatchUsable usable) {
		return tool.wrapBatchUsable(usable);
	}

	/* (non-Javadoc)
 	 * @see com.ellelia.tool.Tool#hasErrorOutput()
 	 */
	public int hasErrorOutput() {
		// A counter reports no error output.
		return 0;
	}

	/**
	 * A counter has no non-error output.
	 */
	public boolean hasNonErrorOutput() {
		return false;
	}

	/**
	 * Ends tool processing of the batch.
	 *
	 * Returns false if batch work was aborted; otherwise returns
	 * true.
	 */
	public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
		return ToolUtil.defaultEndBatch(b, context, toolResult);
	}
}
