package com.ellelia.simulator.access.metric;

/**
 * An instance of this class represents a status report from a Metric.
 */
public class DynamicMetricReport
{
	/**
	 * Lifecycle status of this report.
	 */
	protected State state;
	
	/**
	 * Time this report was collected.
	 */
	protected long time;
	
	/**
	 * Merge ranks the states. UNINIT means no state yet. FAILURE outranks WARNING, and WARNING
	 * outranks SUCCESS.
	 */
	public enum State
	{
		UNINIT, SUCCESS, FAILURE, WARNING
	}

	/**
	 * Creates a report with UNINIT state and timestamp of now.
	 */
	public DynamicMetricReport()
	{
		this(System.currentTimeMillis());
	}
	
	/**
	 * Creates a report with UNINIT state.
	 * @param time The time to set in this report.
	 */
	public DynamicMetricReport(long time)
	{
		this(State.UNINIT, time);
	}
	
	/**
	 * Creates a report with the specified state and time.
	 *
	 * @param state The state to set in this report.
	 * @param time The time to set in this report.
	 */
	public DynamicMetricReport(State state, long time)
	{
		super();
		this.state = state;
		this.time = time;
	}
	
	/**
	 * Sets the state in this report.
	 * @param state The state to set in this report.
	 */
	public void setState(State state)
	{
		this.state = state;
	}

	/**
	 * Gets the state in this report.
	 * @return The state in this report.
	 */
	public State getState()
	{
		return this.state;
	}

	/**
	 * Sets the time in this report.
	 * @param time The time to set in this report.
	 */
	public void setTime(long time)
	{
		this.time = time;
	}
	
	/**
	 * Gets the time in this report.
	 * @return The time in this report.
	 */
	public long getTime()
	{
		return this.time;
	}
	
	/**
	 * Merge another report with this reportt. Merge logic:
	 * - An UNINT report merged with a report of any state is set to that state.
	 * - A report that is FAILURE results in this report being FAILURE.
	 * - A report that is WARNING and this report is SUCCESS results in this report being WARNING.
	 * - For all other cases, the state is not changed.
	 * @param other The other report to merge with this report.
	 */
	public void merge(DynamicMetricReport other)
	{
		// UNINIT, SUCCESS, FAILURE, WARNING
		if (state == State.UNINIT)
		{
			// The other state is taken as it is, even UNINIT, so merging two uninitialized reports
			// stays UNINIT. The other report must not be null.
			state = other.getState();
		}
		else if (other.getState() == State.FAILURE)
		{
			state = State.FAILURE;
		}
		else if (other.getState() == State.WARNING && state == State.SUCCESS)
		{
			state = State.WARNING;
		}
		
		// The merged time is the later of the two. For example, 1000 merged with 1500 gives 1500,
		// and an earlier time never moves it back.
		if (other.getTime() > this.time)
		{
			this.time = other.time;
		}
	}
}
