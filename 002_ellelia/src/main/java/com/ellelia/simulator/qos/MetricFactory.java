package com.ellelia.simulator.qos;

/**
 *  Factory for new <code>QOSMetric</code> instances.
 *
 */
public interface MetricFactory {
	/**
	 * Returns a new metric on each call.
	 */
	public QOSMetric createMetric();
}
