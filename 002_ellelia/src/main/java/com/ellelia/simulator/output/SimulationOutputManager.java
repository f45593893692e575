package com.ellelia.simulator.output;

import com.ellelia.simulator.output.cache.ReportCacheManager;

import java.util.Vector;

/**
 * A place to keep track of all the temporary output structures we create.
 * 
 */

public class SimulationOutputManager
{
	protected ReportCacheManager cacheManager;

	protected Vector<SimulationOutput> managedOutputs;

	/**
	 * Create a new manager for simulation output.
	 */
	public SimulationOutputManager()
	{
		managedOutputs = new Vector<SimulationOutput>();
		cacheManager = new ReportCacheManager();
	}

	/**
	 * Gets this objects report cache manager.
	 * @return the report cache.
	 */
	public ReportCacheManager getReportCacheManager()
	{
		return (this.cacheManager);
	}

	/**
	 * Adds an instance of {@link SimulationOutput} that this class is to manage.
	 * @param output the output.
	 */
	public void addManagedOutput(SimulationOutput output)
	{
		// Duplicates are not checked; an output added twice is cleaned up twice.
		managedOutputs.add(output);
	}

	/**
	 * Clean up all managed output.
	 */
	public void cleanup()
	{
		// Outputs stay in the list after cleanup, so calling cleanup again calls each one's
		// cleanup again.
		for (SimulationOutput o : managedOutputs)
		{
			o.cleanup();
		}
	}

}
