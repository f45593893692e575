/*
 * JUnit checks of StatsUtil's error interval, Wilson confidence interval and percentile against
 * fixed expected results. The percentile test builds SingleOutput objects from raw execution
 * times, sorts them ascending, copies them into an array and asks for the 90th percentile. The
 * confidence-interval checks use a local relative-tolerance helper, which throws a plain Exception
 * instead of failing an assertion.
 */
package com.ellelia.simulator.stats.test;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.stats.ConfidenceInterval;
import com.ellelia.simulator.stats.ConfidenceLevel;
import com.ellelia.simulator.stats.StatsUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import junit.framework.Test;
import junit.framework.TestSuite;

public class StatsUtilTest extends TestCase {
	/**
	 * Create the test case
	 * 
	 * @param testName name of the test case
	 */
	public StatsUtilTest(String testName) {
		super(testName);
	}
	/**
	 * Tolerance as a percent of the actual value, so 0.1 lets the two values differ by just under
	 * one thousandth of it.
	 */
	protected static final double ACCURACY_PERCENT=0.1;
	/**
	 * Test Error Interval
	 */	
	public void testErrorInterval() {
		int verifiedRunCount = 100;
		int verifiedFailureCount = 10;
		int unverifiedRunCount = 1000;
		ConfidenceLevel confLevel = ConfidenceLevel.get95PercentLevel();
		long [] errInterval = StatsUtil.getErrorInterval(verifiedRunCount,
				verifiedFailureCount,
				unverifiedRunCount,
				confLevel);
		// Expected bounds for 10 failures in 100 verified runs, projected onto 1000 unverified
		// runs at the 95 percent level.
		assertEquals(errInterval[0], 55);
		assertEquals(errInterval[1], 174);
	}	


	public void testConfidenceInterval() throws Exception{
		ConfidenceLevel confidenceLevel = ConfidenceLevel.get95PercentLevel();
		
		ConfidenceInterval interval = StatsUtil.getWilsonConfidenceInterval(100, 50, confidenceLevel);
		assertEqual(interval.getLowerLim(),0.4038, ACCURACY_PERCENT);
		assertEqual(interval.getUpperLim(),0.5962, ACCURACY_PERCENT);

		// When every run succeeds, the upper limit is expected to reach exactly 1, while the lower
		// limit tightens as the sample grows (0.9962 for 1000 runs against 0.7225 for 10).
		interval = StatsUtil.getWilsonConfidenceInterval(1000, 1000, confidenceLevel);
		assertEqual(interval.getLowerLim(),0.9962, ACCURACY_PERCENT);
		assertEqual(interval.getUpperLim(),1, ACCURACY_PERCENT);
		
		interval = StatsUtil.getWilsonConfidenceInterval(10, 10, confidenceLevel);
		assertEqual(interval.getLowerLim(),0.7225, ACCURACY_PERCENT);
		assertEqual(interval.getUpperLim(),1, ACCURACY_PERCENT);		
	}
	
	public void testPercentile() throws Exception{
		SortableVector<SingleOutput> v = new SortableVector<SingleOutput>();
		v.add(getOutput(951772));
		v.add(getOutput(951567));
		v.add(getOutput(951937));
		v.add(getOutput(951959));
		v.add(getOutput(951442)); 
		v.add(getOutput(950610));
		v.add(getOutput(951591));
		v.add(getOutput(951195));
		v.add(getOutput(951065));
		v.add(getOutput(950925));
		v.add(getOutput(951990));
		v.add(getOutput(951682));
		// Ascending order by execution time; the int subtraction cannot overflow here because all
		// values lie near 951000.
		v.sort(new Sorter<SingleOutput>() {
			public int compare(SingleOutput a, SingleOutput b) {
				return a.getExeTime() - b.getExeTime();
			}
		});
		SingleOutput [] a = new SingleOutput[v.size()];
		for(int i = 0 ; i < v.size() ; i ++){ 
			a[i] = (SingleOutput)v.elementAt(i);
		}
		// The percentile may fall between samples, so it is rounded to the nearest whole value
		// before the exact comparison.
		long pval = Math.round(StatsUtil.getPercentile(.9, a));	
		assertEquals(951981	, pval);
	}
	
	private SingleOutput getOutput(int value){ 
		SingleOutput so = new SingleOutput();
		so.setExeTime(value); 
		return so;
	}
	
	/**
	 * The threshold scales with x: for x = 0.4038 and 0.1 percent it is 0.0004038, and any
	 * difference equal to or above it throws.
	 */
	protected void assertEqual(double x, double y, double percentAccurate) throws Exception{
		double dif = Math.abs(x-y);
		if(dif>=((x/100.0)*percentAccurate) ){
			throw new Exception(x+" and "+y+" are not equal with accuracy "+percentAccurate+" %.");
		}
	}
	
	/**
	 * @return the suite of tests being tested
	 */
	public static Test suite() {
		// Lets JUnit runners pick up every public test method of this class.
		return new TestSuite(StatsUtilTest.class);
	}
	/**
	 * Run the tests!
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Delegates to the shared TestCase launcher with this class and the command-line
		// arguments.
		start(StatsUtilTest.class, args);
	}
}
