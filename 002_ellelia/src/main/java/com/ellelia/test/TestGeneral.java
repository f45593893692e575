/*
 * Checks that loading classes starts no threads. It records the live thread count and lets a
 * ClassVisitor load classes, failing if the count rises after any class. It then asserts that more
 * than the threshold number of classes were visited.
 */
package com.ellelia.test;

import com.ellelia.file.ClassVisitor;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestGeneral extends TestCase
{
	public TestGeneral( String name )
	{ super( name ); }
	
	// skip the logger setup done by TestCase
	protected void setUp() {}
	protected void tearDown() {}
	
	/**
	 * Visits all classes and fails if loading any of them creates
	 * extra threads.
	 */
	public void testStaticInitializers() throws IOException
	{
		// The baseline is taken before any visit, so a count above it after a class is visited is
		// blamed on that class.
		final int PREASSIGN = Thread.activeCount();
		final int THRESHOLD = 2000;
		ClassVisitor visitor = new ClassVisitor() {
			public void visit(Class c) {
				classVisitCounter++;
				if (Thread.activeCount() > PREASSIGN)
					fail("Extra threads created by "+c.getName());
			}
		};
		visitor.visit();
		// More than 2000 classes must be visited, so a run that finds few classes cannot pass
		// without checking much.
		assertTrue("visited "+visitor.numClassesVisited()+" classes; expected at least "+THRESHOLD,
			visitor.numClassesVisited()>THRESHOLD);
	}
	
	public static Test suite()
	{ return new TestSuite( TestGeneral.class ); }
	
	public static void main( String[] argv )
	{ TestRunner.run( suite() ); }
}
