package com.ellelia.simulator.stats;

/**
 * Holds the z-value and percent amount that corresponds to a
 * confidence level
 */
public class ConfidenceLevel {

	private double zValue;
	private int percent;

	/** Default constructor made private, use static get() methods instead */
	private ConfidenceLevel() { }

	/**
	 * Constructor for a ConfidenceLevel
	 * @param zValue z-value of the normal distribution
	 * @param percent Confidence percentage
	 */
	private ConfidenceLevel(double zValue, int percent) {
		this.zValue = zValue;
		this.percent = percent;
	}

	/**
	 * @return the z-value of these elements
	 */
	public double getZValue() { return this.zValue; }
	
	/**
	 * @return the confidence percent of these elements
	 */
	public int getPercent() { return this.percent; }

	/**
	 * @return a 90% confidence level
	 */
	public static ConfidenceLevel get90PercentLevel() {
		// These are two-sided standard normal z-values: 1.645 for 90%, 1.96 for 95% and 2.575 for
		// 99%.
		return new ConfidenceLevel(1.645,90);
	}

	/**
	 * @return a 95% confidence level
	 */
	public static ConfidenceLevel get95PercentLevel() {
		// Every call returns a new instance with no equals override, so compare levels with
		// getPercent(), not ==.
		return new ConfidenceLevel(1.96,95);
	}

	/**
	 * @return a 99% confidence level
	 */
	public static ConfidenceLevel get99PercentLevel() {
		return new ConfidenceLevel(2.575,99);
	}

	/**
	 * For now this just returns 95%, but if the default value changes
	 * it can return other values
	 * @return the default ConfidenceLevel
	 */	
	public static ConfidenceLevel getDefaultLevel() {
		return get95PercentLevel();
	}
}
