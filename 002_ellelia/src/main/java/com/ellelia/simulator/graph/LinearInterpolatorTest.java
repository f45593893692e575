/*
 * Checks LinearInterpolator against hand-computed values: testValue samples a five-key polyline on
 * and between its keys, and testArea compares getArea with trapezoid sums up to several right
 * limits, some falling inside a segment.
 */
package com.ellelia.simulator.graph;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class LinearInterpolatorTest extends TestCase {

	Interpolator interpol;

	public LinearInterpolatorTest(String name) {
		super(name);
	}
	
	public void testValue() {
		KeySet set = new KeySet();

		set.addKey(new Key(0, 0));
		set.addKey(new Key(4, 10));
		set.addKey(new Key(8, 20));
		set.addKey(new Key(12, 20));
		set.addKey(new Key(16, 0));
	
		interpol = new LinearInterpolator(set);

		assertEquals(new Float(0), new Float(interpol.getValue(0)));
		assertEquals(new Float(10), new Float(interpol.getValue(4)));
		assertEquals(new Float(20), new Float(interpol.getValue(8)));
		assertEquals(new Float(20), new Float(interpol.getValue(12)));
		assertEquals(new Float(0), new Float(interpol.getValue(16)));

		// Between keys the value follows the segment: at 2 the slope from (0,0) to (4,10) is 2.5,
		// giving 5; at 14 the slope from (12,20) to (16,0) is -5, giving 20 - 10 = 10.
		assertTrue(Float.compare(interpol.getValue(2), 5) == 0);
		assertTrue(Float.compare(interpol.getValue(6), 15) == 0);
		assertTrue(Float.compare(interpol.getValue(10), 20) == 0);
		assertTrue(Float.compare(interpol.getValue(14), 10) == 0);
	}

	public void testArea() {

		KeySet set = new KeySet();

		set.addKey(new Key(0, 1));
		set.addKey(new Key(10, 11));
		interpol = new LinearInterpolator(set);

		assertEquals(new Float(60), new Float(interpol.getArea(10)));
		// Limit 5 lies inside the only segment, so getArea cuts it at (5,6): a 5*1 rectangle plus
		// a 5*5/2 triangle gives 17.5.
		assertEquals(new Float(17.5), new Float(interpol.getArea(5)));

		set = new KeySet();

		set.addKey(new Key(0, 1));
		set.addKey(new Key(5, 4));
		set.addKey(new Key(7, 2));
		set.addKey(new Key(9, 5));
		set.addKey(new Key(12, 5));

		interpol = new LinearInterpolator(set);

		// Segments up to 9 give 12.5 + 6 + 7 = 25.5; the cut at 9 then adds a zero-width piece.
		assertEquals(new Float(25.5), new Float(interpol.getArea(9)));
		assertEquals(new Float(30.5), new Float(interpol.getArea(10)));
		assertEquals(new Float(40.5), new Float(interpol.getArea(12)));

	}

	/**
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		interpol = null;
	}
	
	public static Test suite() {
		return new TestSuite(LinearInterpolatorTest.class);
	}

	public static void main(String[] args) {
		TestRunner.run(suite());
	}

}
