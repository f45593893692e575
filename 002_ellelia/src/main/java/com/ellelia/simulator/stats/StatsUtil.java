package com.ellelia.simulator.stats;

import com.ellelia.simulator.api.output.SingleOutput;

/**
 * Utility class for calculating a variety of statistics that may be
 * needed when analyzing the results of loadtests.
 * Currently the following are supported:
 * <ul>
 * <li>When analyzing virtual users, the upper and lower limit of virtual users that
 * actually validated successfully, given an unverified run count, a verified run count, 
 * a verified failure count and a desired confidence level.
 * This is useful when the number of runs that actually validated are completely 
 * unknown, but the number of runs that were checked and the number of runs scenarios
 * that failed are known.
 * <li>Confidence intervals that can tell the probability of a given sample of data
 * falling within the interval given the number of items in that sample and the number
 * of times that sample tested true for an event occuring.
 * </ul>
 */
public class StatsUtil {

	/**
	 * Returns the lower and upper limits of a confidence interval for the number of failures
	 * affected by an unverified run length.  This assumes that failures occur horizontally,
	 * throughout the entire run process, rather than in bunches.  The value can be treated
	 * as the lower and upper bound of the number of failures that occurred if the remaining
	 * number of runs had been verified, given the the confidence level specified
	 * @param verifiedRunCount the number of vusers that ran through the verification username
	 * 							file verifying the validity of each of the users.
	 * @param verifiedFailureCount the number of vuser instances that report failure
	 *							during the verified run
	 * @param unverifiedRunCount the number of vuser runs that occured after the verification 
	 *						list ran out
	 * @param confidenceLevel the required confidence level
	 * @return a long array of size 2 where element 0 is the lower limit of failures
	 *		that occured and element 1 is the upper limit of those failures that occured
	 *		in the unverified run count
	 */
	public static long[] getErrorInterval(long verifiedRunCount,
								long verifiedFailureCount,
								long unverifiedRunCount,
								ConfidenceLevel confidenceLevel) {

		long[] interval = new long[2];
		ConfidenceInterval confInterval = getConfidenceInterval(verifiedRunCount, verifiedFailureCount, confidenceLevel);
		// Proportion limits are scaled to the unverified count and truncated toward zero. For
		// example, 1000 runs with limits 0.0215 and 0.08 give 21 and 80.
		interval[0]=(long)(unverifiedRunCount*confInterval.getLowerLim());
		interval[1]=(long)(unverifiedRunCount*confInterval.getUpperLim());
		return interval;
	}

	/**
	 * Returns a confidence interval based on a given number of observations
	 * and how many time a condition held true during those observations.
	 * @param observed the number of occurances whose outcome is measured
	 * @param outcomes the number of times that measured outcome hit positive
	 * @param confidenceLevel the desired confidence level
	 * @return a ConfidenceInterval usful for determining the probability of
	 *		a given estimated proportion being in a given range
	 */
	public static ConfidenceInterval getConfidenceInterval(long observed, long outcomes, ConfidenceLevel confidenceLevel) {
		return getWilsonConfidenceInterval(observed, outcomes, confidenceLevel);
	}

	/**
	 * Implementation of the Wilson Score for a Confidence Interval.
	 * Returns the lower and upper limits, and estimated values of a confidence interval
	 * for the number of failures affected by an unverified run length.
	 * This assumes that failures occur horizontally, throughout
	 * the entire run process, rather than in bunches.  The lower and upper values can
	 * be treated as the upper and lower bound of the number of failures that
	 * occurred if the remaining number of runs had been verified, given the the confidence
	 * level specified.  The estimated value represents the most likely number.
	 * @param observed the number of occurrences observed
	 * @param outcomes the number of times the observed outcome occurred
	 * @param confidenceLevel the required confidence level
	 * @return a ConfidenceInterval containing the probability that the true proportion lies between the
	 *		lower limit and the upper limit
	 */
	public static ConfidenceInterval getWilsonConfidenceInterval(long observed,
										long outcomes,
										ConfidenceLevel confidenceLevel) {

		double[] interval = new double[3];
		double n = (double)observed;
		double s = (double)outcomes;
		// An observed count of zero makes p NaN or infinite, and all three results become NaN.
		// Casting NaN to long in getErrorInterval yields 0.
		double p = s/n;
		double z = confidenceLevel.getZValue();
		double zsq = z*z;
		// Wilson score: (2np + z² ± z·√(z² + 4np(1−p))) / (2(n + z²)). With s = 0 the lower limit
		// is exactly 0, because n1 equals n2.
		double n1 = 2.0*n*p + zsq;
		double n2 = z*Math.sqrt(zsq+4.0*n*p*(1.0-p));
		double d1 = 2.0*(n+zsq);
		interval[0] = (n1-n2)/d1;
		interval[1] = p;
		// Worked example: n = 100, s = 10, z = 1.96 gives p = 0.1. The limits are 11.47/207.68 ≈
		// 0.055 and 36.21/207.68 ≈ 0.174.
		interval[2] = (n1+n2)/d1;
	
		// The estimate is passed first, then lower, then upper, matching the ConfidenceInterval
		// constructor's order.
		return new ConfidenceInterval(interval[1], interval[0], interval[2]);
	}


	/** Flag for the usePercentileInterpolation Method usage */
	private static boolean usePercentileInterpolation = true;
	
	/**
	 * Determines if the Percentile interpolation method should be used.  It estimates the
	 * Yp element between the k and k+1 points using a linear interpolation where the slope
	 * will be the same between the two points.
	 * @param use <code>true</code> if this method should use the interpolated data
	 */
	public static void usePercentileInterpolation(boolean use) {
		// This flag is static and so is shared by every caller of getPercentile.
		usePercentileInterpolation = use;
	}
	
	
	/**
	 * Returns an item in a sorted list of elements that corresponds to the percentation point
	 * of the number of items.
	 * @param p the p'th percentile point, as a fraction, between 0 and 1
	 * @param Y the sorted list of elements
	 */
	public static double getPercentile(double p, SingleOutput[] Y) {
		// A null or empty Y returns 0. Y must already be sorted ascending by execution time; the
		// order is not checked.
		double Y_P = 0;
	
		if( Y != null && Y.length > 0) {
	
			int N = Y.length;
	
			// Locate the integer part and fractional part of the desired percentile
			int k = (int)(p*(N+1));
			double d = (p*(N+1) - (new Integer(k)).doubleValue());
		
			// Calculate the estimated Yp
			if( k > 0 && k < N) {
				if(usePercentileInterpolation) {
	
					// Take a weighted average between the two nearest points.
					int Y_k_1 = Y[k].getExeTime();
					int Y_k = Y[k-1].getExeTime();
					Y_P = (Y_k + d*(Y_k_1-Y_k));
				} else {
					// whole number
					Y_P = Y[k-1].getExeTime();
				}
			} else if ( k == 0) {
				// Ranks below 1 clamp to the smallest value. A p negative enough to make k
				// negative matches no branch and returns 0.
				Y_P = Y[0].getExeTime();
			} else if ( k >= N ) {
				// Ranks at or past N clamp to the largest value. For example, p = 0.95 and N = 10
				// give 10.45.
				Y_P = Y[N-1].getExeTime();
			}
		}
	
        // Limit size of double to 11 decimal places
        double precision = 100000000000.0;
        // Rounds to 11 decimal places, e.g. 12.123456789012 becomes 12.12345678901.
        return (double)Math.round(Y_P * precision) / precision;
	}

}
