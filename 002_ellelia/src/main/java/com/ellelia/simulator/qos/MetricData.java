/*
 * Read-only name, notes, status, details and description of a metric.
 */
package com.ellelia.simulator.qos;

public interface MetricData {
	public String getName();

	public String getNotes();

	public boolean getStatus();

	public String getDetails();
	
	public String getDescription();

}
