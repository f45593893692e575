/*
 * Records, for one batch run, each output tool of a provider next to the BatchContext that its
 * beginBatch returned. beginBatches must run before get, doFileOutputs or endBatches can find the
 * context for a tool. endBatches then closes each recorded batch and folds the results into one
 * flag. A replaceable filter skips whole providers in both the begin step and the file-output
 * step.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.util.filter.Filter;
import com.ellelia.util.filter.Filters;

import java.util.Vector;

public class OutputProviderBatchContext extends BatchContext 
{

	private static final String NL_NULL = "null";
	/**
	 * tools and batchContexts are parallel lists, so index i in one always pairs with index i in
	 * the other, and every add or remove touches both.
	 */
	private Vector<Tool> tools = new Vector<Tool>();
	private Vector<BatchContext> batchContexts = new Vector<BatchContext>();
	private Filter<OutputProvider> outputProviderFilter = Filters.acceptAll();

public OutputProviderBatchContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, Tool tool)
{
	super(isRecursive, parentContext, test, parent, tool);
}

public BatchContext get(Tool tool)
{
	int i = tools.indexOf(tool);
	if (i >= 0)
		return batchContexts.get(i);
	// Any tool not recorded by beginBatches, including null, ends here.
	String name = tool != null ? tool.getClass().toString() : NL_NULL;
	throw new IllegalArgumentException("Tool with no batch: "+name);
}

public void remove(Tool tool)
{
	int i = tools.indexOf(tool);
	if (i >= 0)
	{
		tools.removeElementAt(i);
		batchContexts.removeElementAt(i);
	}
}
/**
 * Begins a batch for each tool output of the provider and records the tool together with its batch context.
 */
public final void beginBatches(BatchUsable batch, int setupFlags, OutputProvider provider, Context context, Tool show) throws InterruptedException
{
	if(!outputProviderFilter.accepts(provider)) {
		return;
	}
	java.util.Iterator<?> theTools = provider.getOutputs();
	while (theTools.hasNext()) {
		Object o = theTools.next();
		if(!(o instanceof Tool))
			continue;
		Tool t = (Tool)o;
		int flags = setupFlags;
		// Only the tool passed as show gets bit 2 added; for example, setupFlags 1 becomes 3 for
		// it and stays 1 for the others.
		if (t == show)
			flags |= 2;
        BatchContext bc = t.beginBatch(batch, isRecursive, flags, context, test, this);
		tools.add(t);
		batchContexts.add(bc);
	}
}

protected boolean hasSuccessIndicatingOutputs()
{
	for(Tool tool : tools) {
		if(tool.isEnabledSuccessIndicator()) {
			return true;
		}
	}
	return false;
}

public boolean endBatches(Context context, boolean lastResult) throws InterruptedException
{
	// The flag starts true if the last result was true or any recorded tool is an enabled success
	// indicator. Each later endBatch receives the running flag, and any false result clears it.
	// Tools whose context is null are skipped.
	boolean ret = lastResult || hasSuccessIndicatingOutputs();

	for(int i = 0; i < tools.size(); i++)	{
		Tool t = tools.get(i);
		BatchContext bc = batchContexts.get(i);
		if(bc!=null) {
			boolean result = t.endBatch(bc, context, ret);
			if(!result) {
				ret = false;
			}
		}
	}
	return ret;
}

public java.util.Iterator<BatchContext> iterator()
{
	return batchContexts.iterator();
}


public Object getNestedContext(Class<?> type)
{
	for(BatchContext bc : batchContexts) {
		if(type.isAssignableFrom(bc.getClass())) {
			return bc;
		}
	}
	return null;
}

public boolean doFileOutputs(OutputProvider provider, ToolUsable usable, Context context, boolean success) throws InterruptedException
{
	if(!outputProviderFilter.accepts(provider)) {
		return true;
	}
	boolean hasSuccessIndicatingOutputs = false;
	boolean ok = true;
	for (java.util.Iterator<?> it = provider.getOutputs(); it.hasNext();)
	{
		Tool tool = (Tool) it.next();
		if (tool.accepts(usable)) {
			if(tool.isEnabledSuccessIndicator()) {
				hasSuccessIndicatingOutputs = true;
			}
			// get throws for a tool that has no recorded batch, so beginBatches must already have
			// covered this provider.
			if(!ToolUtil.isSuccess(tool,usable,get(tool),context)) {
				ok = false;
			}
		}
	}
	// With no success indicators among the accepting tools, the incoming success value passes
	// through unchanged.
	return hasSuccessIndicatingOutputs ? ok : success;
}

public void setTest(Test test){
	super.setTest(test);
	for(BatchContext bc : batchContexts) {
		bc.setTest(test);
	}
}

/**
 * @param outputProviderFilter the outputProviderFilter to set; null accepts all output providers
 */
public void setOutputProviderFilter(Filter<OutputProvider> outputProviderFilter) {
	if(outputProviderFilter!=null) {
		this.outputProviderFilter = outputProviderFilter;
	}
	else {
		this.outputProviderFilter = Filters.acceptAll();
	}
}
}
