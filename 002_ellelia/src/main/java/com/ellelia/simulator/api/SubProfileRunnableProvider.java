package com.ellelia.simulator.api;

import java.util.Vector;

/**
 * An instance of the interface defines that its implementation classes are a colleciton
 * of SubProfileRunnable objects.
 *
 * @see ProfileRunnableProvider
 */
public interface SubProfileRunnableProvider
{
	/**
	 * Get the <tt>SubProfileRunnable</tt> objects.
	 * @return the <tt>SubProfileRunnable</tt> objects.
	 */
	public Vector<SubProfileRunnable> getSubProfileRunnables();

	/**
	 * Takes the same PrivateContext type that runnables receive when run.
	 */
	public void populateSubProfileRunnables(PrivateContext context);
}
