package com.ellelia.simulator.api;

import com.ellelia.simulator.api.path.Path;

/**
 * This interface is a counter of scheduled jobs.
 */
public interface JobCounter
{
	/**
	 * The scheduled job has been started.
	 * @param name the name of the scheduled job
	 */
	public void jobStarted(String name);
	
	/**
	 * The scheduled job has been started.
	 * @param path the job path
	 */
	public void jobStarted(Path path);

}
