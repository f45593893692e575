package com.ellelia.simulator.access;

import com.ellelia.simulator.access.metric.DynamicMetricProgress;

import java.util.Vector;

/**
 * Progress state interface.
 */
public interface Progress
{
	/**
	 * Return true if the simulator is running.
	 *
	 * @return True if running, else false.
	 */
	boolean isRunning();

	/**
	 * Return the progress of dynamic metrics.
	 * 
	 * @return Dynamic metric progress data.
	 */
	Vector<DynamicMetricProgress> getMetricsProgress();
}
