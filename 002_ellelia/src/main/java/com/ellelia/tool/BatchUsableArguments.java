/*
 * Attaches an argument list to another BatchUsable and otherwise acts as that child. When the tool
 * asks for the child to be wrapped, iterate applies the tool once to a BatchWrapper around the
 * child and reports success through ToolUtil. Otherwise it passes iteration straight to the child,
 * as hasNestedItems and contains always do.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;

import java.util.Vector;

/**
 * A BatchUsable with arguments.
 */
public class BatchUsableArguments implements BatchUsable {

    BatchUsable child;

    Vector<String> args;

    /**
     * The given vector is stored as is.
     */
    public BatchUsableArguments(BatchUsable usable, Vector<String> arguments) {
        child = usable;
        args = arguments;
    }

    public BatchUsableArguments(BatchUsable usable, String[] arguments) {
        child = usable;
        if (arguments == null || arguments.length == 0) {
            // A null or empty array leaves args null rather than an empty vector.
            args = null;
        } else {
            args = new Vector<String>();
            for (int i = 0; i < arguments.length; i++) {
                args.addElement(arguments[i]);
            }
        }
    }

    @Override
	public boolean iterate(Tool toolToApply, BatchContext batchState,
            Context apptest) throws InterruptedException {
        if (toolToApply.wrapBatchUsable(child)) {
            return ToolUtil.isSuccess(toolToApply, new BatchWrapper(child),
                    batchState, apptest);
        }
        return child.iterate(toolToApply, batchState, apptest);
    }
    
    public boolean hasNestedItems()
    {
    	return child.hasNestedItems();
    }
    

    @Override
	public boolean contains(ToolUsable usable, boolean recurse) {
        return child.contains(usable, recurse);
    }

    /**
     * Get the arguments to pass to each usable.
     */
    public Vector<String> getArguments() {
        return args;
    }
}
