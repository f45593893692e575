package com.ellelia.simulator;

import java.util.Hashtable;
import java.util.Random;

/**
 * The randomizer supports various forms of randomization:<br>
 * <p><table>
 * <tr><td>Poisson</td><td> - produce random numbers with a poisson distribution.</td></tr>
 * <tr><td>Uniform</td><td> - uniform random.</td></tr>
 * <tr><td>Normal</td><td> - normal (Gaussian) random.</td></tr>
 * </table>
 */
public class Randomizer {

	private Random rand;
	private long mean;

	private static long prevSeed = 0;
	/**
	 * Used by cachedInstance and keyed by mean. It holds at most 21 entries.
	 */
	private static final Hashtable cache = new Hashtable();

	/**
	 * Produce a randomizer with a mean number.  Data will be produced in a 
	 * "poisson" fashion around the mean.  Unless there is an object which
	 * is willing to make use of the randomizer for an indefenite time, 
	 * then use this instead of the object directly.
	 * @param mean a mean value;
	 */
	public static Randomizer cachedInstance(long mean) {

		Randomizer r = null;
		Object o = (Object) cache.get(new Long(mean));

		if (o == null) {

			r = newInstance(mean);

			// Hashtable key order is unspecified, so the entry evicted here is arbitrary.
			if (cache.size() > 20) {
				cache.remove(cache.keySet().toArray()[0]);
			}

			cache.put(new Long(mean), r);
		} else {
			r = (Randomizer) o;
		}

		return r;
	}

	/**
	 * Produce a randomizer with a mean number.  Data will be produced in a 
	 * "poisson" fashion around the mean.
	 * @param mean a mean value;
	 */
	public static Randomizer newInstance(long mean) {

		long newSeed = System.currentTimeMillis();

		while (newSeed == prevSeed) {
			newSeed++;
		}

		prevSeed = newSeed;

		return new Randomizer(mean);
	}

	/**
	 * Construct a random number generator with the given mean.
	 */
	private Randomizer(long mean) {

		this.mean = mean;
		rand = new Random();
	}

	/**
	 * Obtain the mean number used by this randomizer.
	 */
	public long getMean() {
		return mean;
	}

	/** 
	 * Produces random numbers that sample from the poisson distribution.
	 */
	public long nextPoisson() {

		// Small means count uniform draws until their running product drops below e^-mean. That
		// count is Poisson distributed.
		if (mean < 10) {

			double threshold = Math.exp(-mean);
			long count = 0;
			double product = 1;

			while (true) {

				double uniform = rand.nextDouble();
				product = product * uniform;

				if (product < threshold) {
					break;
				} else {
					count++;
				}
			}

			return count;
		}

		// Larger means use a normal approximation with standard deviation sqrt(mean), rounded and
		// clamped at zero. Mean 100 with z = -1 gives 90.
		double z = rand.nextGaussian();
		long value = (long) (mean + z * Math.sqrt(mean) + 0.5);

		return (value >= 0 ? value : 0);
	}

	/**
	 * Produces random numbers that are uniform between 0 and twice the mean.
	 */
	public long nextUniform() {
		return (long) (mean * 2 * rand.nextDouble());
	}

	/**
	 * Produces random numbers that are symmetric around the mean.
	 * Approximately 99% of the data will be within a 50% deviation
	 * of the mean.
	 */
	public long nextGaussian() {
		// Dividing by 5 makes the standard deviation a fifth of the mean, so a 50% deviation is
		// 2.5 deviations. Mean 100 with a draw of 1 gives 120.
		double factor = rand.nextGaussian() / 5;
		return mean + (long) (mean * factor);
	}

	/** 
	 * Prints a sample of numbers from the poisson distribution.
	 */
	public static void main(String argv[]) {

		Randomizer poisson = Randomizer.newInstance(10);

		for (int i = 0; i <= 20; i++) {
			System.out.println(poisson.nextPoisson());
		}
	}
}
