package com.ellelia.simulator.api;

import java.util.Vector;

/**
 * An instance of the class defines that its subclass is a collection of ProfileRunnable objects.
 *
 */
public interface ProfileRunnableProvider
{

	/**
	 * Get the <tt>ProfileRunnable</tt> objects.
	 * @return the <tt>ProfileRunnable</tt> objects.
	 */
	public Vector<ProfileRunnable> getProfileRunnables();
	
}
