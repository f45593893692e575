package com.ellelia.simulator.access.metric;

import java.util.Vector;

/**
 * Progress state of a dynamic metric.
 */
public class DynamicMetricProgress
{
	/**
	 * Number of records saved.
	 */
	private static final int RECORD_LIMIT = 20;
	
	/**
	 * Name.
	 */
	private String name;

	/**
	 * Progress as a list of Pass, Warn or Fail.
	 */
	private Vector<DynamicMetricReport> metricProgress = new Vector<DynamicMetricReport>();

	/**
	 * Set the name.
	 *
	 * @param name Name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Return name.
	 *
	 * @return Name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Insert a new report into the beginning of the vector of reports (indexed at 0).
	 * Truncate the output to RECORD_LIMIT.
	 *
	 * @param metricReport Report.
	 */
	public void pushReport(DynamicMetricReport metricReport)
	{
		// The newest report goes in at index 0, so the vector runs from newest to oldest.
		this.metricProgress.insertElementAt(metricReport, 0);

		// Each push adds one report, so dropping one from the end keeps at most RECORD_LIMIT (20)
		// reports. The dropped one is the oldest.
		if (this.metricProgress.size() > RECORD_LIMIT)
		{
			this.metricProgress.removeElementAt(this.metricProgress.size() - 1);
		}
	}

	/**
	 * Return the metric progress.
	 *
	 * @return Metric progress vector.
	 */
	public Vector<DynamicMetricReport> getMetricProgress()
	{
		// Returns the live vector, not a copy.
		return this.metricProgress;
	}
}
