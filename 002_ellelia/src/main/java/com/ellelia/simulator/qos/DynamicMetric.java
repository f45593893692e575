package com.ellelia.simulator.qos;

import com.ellelia.simulator.access.metric.DynamicMetricProgress;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.OutputSnapshot;

/**
 * Metric updated on every output snapshot during a run. reset is called before each new run.
 */
public interface DynamicMetric {
	/**
	 * Reset to be ready for a new simulation run
	 */
	public void reset();
	/**
	 * On every snapshot update results of this metric.
	 * 
	 * @param clusterOutput
	 * @param currentSnapshot
	 */
	public void apply(ClusterOutput clusterOutput, OutputSnapshot currentSnapshot);
	/** 
	 * @return the progress of this metric
	 */
	public DynamicMetricProgress getProgress();
	
}
