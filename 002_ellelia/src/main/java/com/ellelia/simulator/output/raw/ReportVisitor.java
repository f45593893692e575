package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;

import java.util.Collection;
import java.util.Iterator;

/**
 * Visitor for processing ReportOutput.
 *
 */
class ReportVisitor
{
	/**
	 * Visits the given SimRunnableOutput and its contained outputs, calling the ReportWorker on each.
	 *
	 * @param o The SimRunnableOutput.
	 * @param rw The ReportWorker.
	 */
	public void visit(SimRunnableOutput o, ReportWorker rw)
	{
		// Depth-first and post-order: contained outputs are processed before their container.
		// Recursion goes one level deeper for each nesting level.
		if (o instanceof SimRunnableOutputContainer)
		{
			SimRunnableOutputContainer con = (SimRunnableOutputContainer)o;
			Collection<SimRunnableOutput> c = con.getOutputs(0);
			Iterator<SimRunnableOutput> i = c.iterator();

			while (i.hasNext())
			{
				SimRunnableOutput oi = i.next();
				visit(oi, rw);
			}
		}

		rw.workOn(o);
	}
}
