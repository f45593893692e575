package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;

/**
 * Worker interface for processing ReportOutput.
 *
 */
interface ReportWorker
{
	/**
	 * Process the given SimRunnableOutput.
	 *
	 * @param o The SimRunnableOutput.
	 */
	public void workOn(SimRunnableOutput o);
}
