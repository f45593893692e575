package webtool.report.loadtest;

import com.ellelia.simulator.api.output.data.LongStats;

/**
 * Implementation of transaction statistics calculation.
 */
public class TestTransactionStatistic {
	
	private long _min = 0;
	private long _max = 0;
	private long _avg = 0;

	/**
	 * Adds the min, max and average of the given stats to the sums.
	 * @param stats the stats to add.
	 * @pre stats != null
	 */
	public void add(LongStats stats) {
		// The fields are running sums, not the minimum, maximum or average of the added stats.
		// Example: adding stats with minimums 2 and 5 makes getMin return 7.
		this._min += stats.getMin();
		this._max += stats.getMax();
		this._avg += stats.getAverage();
	}
	
	/**
	 * Retrieves min value for the transaction statistics calculation.
	 * @return min value.
	 */
	public long getMin() {
		return this._min;
	}

	/**
	 * Retrieves max value for the transaction statistics calculation.
	 * @return max value.
	 */
	public long getMax() {
		return this._max;
	}

	/**
	 * Retrieves avg value for the transaction statistics calculation.
	 * @return avg value.
	 */
	public long getAverage() {
		return this._avg;
	}
}
