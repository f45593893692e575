package com.ellelia.simulator.stats;

/**
 * Holds the lower limit, estimated value and upper limit for an observed sample of items.
 */

public class ConfidenceInterval {

	/**
	 * StatsUtil.getWilsonConfidenceInterval stores the estimated proportion outcomes/observed
	 * here. For example, 5 of 50 gives 0.1.
	 */
	private double probability;
	private double lowerLim;
	private double upperLim;

	/**
	 * Constructor for a ConfidenceInterval
	 * @param probability the probability that lowerLim<estProportion<upperLim (probability of the estimated value being correct)
	 * @param lowerLim the lower limit of the confidence interval
	 * @param upperLim the upper limit of the confidence interval
	 */
	public ConfidenceInterval(double probability, double lowerLim, double upperLim) {
		// All three values are set only here, so an instance never changes after construction.
		this.probability = probability;
		this.lowerLim = lowerLim;
		this.upperLim = upperLim;
	}


	/**
	 * @return the probability that the interval contains the correct value
	 */
	public double getProbability() {
		return this.probability;
	}
	
	/**
	 * @return the lower limit of the interval
	 */
	public double getLowerLim() {
		return this.lowerLim;
	}
	
	/**
	 * @return the upper limit of the interval
	 */
	public double getUpperLim() {
		return this.upperLim;
	}
}
