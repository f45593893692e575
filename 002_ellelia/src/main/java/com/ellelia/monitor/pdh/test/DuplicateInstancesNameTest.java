package com.ellelia.monitor.pdh.test;

import com.ellelia.monitor.pdh.PdhPerfObj;
import com.ellelia.test.TestCase;

import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DuplicateInstancesNameTest extends TestCase {
	/**
	 * Create the test case
	 * 
	 * @param testName
	 *            name of the test case
	 */
	public DuplicateInstancesNameTest(String testName) {
		super(testName);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testDuplicateInstanceNames() throws Exception {
		// in - unsorted array of non-unique names
		// out - sorted array of unique names
		String[] in = {"java", "javaw", "javaw", "javaw", "eclipse32", "jconsole#1", "jconsole#1", "pro#cess", "pro#cess"}; 
		// Expected order is sorted, with each repeat of a name given a "#n" suffix counting from
		// 1. Names that already contain '#' are still suffixed, e.g. "jconsole#1" twice gives
		// "jconsole#1" and "jconsole#1#1".
		String[] out = {"eclipse32", "java", "javaw", "javaw#1", "javaw#2", "jconsole#1", "jconsole#1#1", "pro#cess", "pro#cess#1"};
		
		PdhPerfObj po = new PdhPerfObj();
		for (int i = 0; i < in.length; i++) {
			po.addInstanceName(in[i]);
		}
		Vector<String> instanceNames = po.getInstanceNames();
		// Both arrays hold 9 entries, so indexing instanceNames by in.length checks every produced
		// name.
		for (int i = 0; i < in.length; i++) {
			assertEquals(out[i], instanceNames.elementAt(i));
		}
	}

	/**
	 * Create the test suite
	 * 
	 * @return the test suite
	 */
	public static Test suite() {
		return new TestSuite(DuplicateInstancesNameTest.class);
	}

	/**
	 * Run the tests
	 * 
	 * @param args
	 *            command-line arguments
	 */
	public static void main(String[] args) {
		TestRunner.run(suite());
	}
}
