package com.ellelia.net.traffic;

import java.io.File;
import java.util.List;

/**
 * Traffic provider for HTTP. Provides a List of Invocations.
 *
 * <p> Title: Soatest</p>
 */
public interface HTTPTrafficProvider extends TrafficProvider {

	/**
	 * Given a file location, this module will fetch all the messages found in it.
	 * @param location - The file to extract data from.
	 * @param filter - The filter to be used while extracting data.
	 * @return the invocations found
	 */
	public List<IInvocation> getMessages(File location, final String filter) throws InterruptedException;
}
