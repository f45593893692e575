package com.ellelia.simulator.api;

import com.ellelia.simulator.api.path.Path;

/**
 * An instance of the interface defines a runnable part of a profile that can be located by its path
 * and index within its parent.
 *
 * @see SimRunnable
 */
public interface SubProfileRunnable
{
	/**
	 * ProfileRunnableMap keys its entries by the path strings returned from getPathString.
	 */
	public static final String PATH_SEPARATOR = "/";

	public String getName();

	/**
	 *
	 * @return A <code>String</code> that identifies the location
	 * of this <code>SimRunnable</code> within the <code>Profile</code>
	 * to which it belongs.
	 */
	public String getPathString();

	/**
	 * 
	 * @return a <code>Path</code> that identifies this <code>SimRunnable</code> within the <code>Project</code> 
	 * to which it belongs.
	 */
	public Path getPath();

	public ProfileRunnable getParent();

	public int getIndex();

	/**
	 * ProfileRunnableMap pairs this index with the path string to tell runnables at the same path
	 * apart.
	 */
	public int getTopIndex();

	public void run(PrivateContext context) throws SimApiException;
}
