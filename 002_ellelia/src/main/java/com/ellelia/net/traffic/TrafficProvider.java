package com.ellelia.net.traffic;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Provides list of invocations. Contains additional information on the protocol.
 *
 * <p> Title: Soatest</p>
 */

public interface TrafficProvider {

	/**
	 * Given a file location, this module will fetch all the invocations found in it.
	 *
	 * @param file file for parsing traffic trace data.
	 * @param filter the filter to be used while extracting data.
	 * @return the invocations found
	 */
	public List<IInvocation> getInvocations(File file, String filter) throws IOException, InterruptedException;

	/**
	 * @return protocol for which this provider handles traffic recording data.
	 */
	public Protocol getProtocol();

	/**
	 * Enumeration of all possible protocol values
	 */
	public enum Protocol {
		/**
		 * These are the values returned by getProtocol. They name the same transports as
		 * IInvocation's numbers, but there is no unknown value here.
		 */
		HTTP, MQ, JMS
	}
}
