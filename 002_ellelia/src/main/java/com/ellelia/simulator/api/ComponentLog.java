package com.ellelia.simulator.api;

/**
 * <code>ComponentLog</code> is an interface to a log repository for the component to report messages.
 *
 */
public interface ComponentLog
{

	/**
	 * Logs an error message to the agent log where it
	 * remains until it is retrieved.
	 * @param message The error message.
	 */
	public void logError(String message);

	/**
	 * Logs an error message together with an exception.
	 * @param message The error message.
	 * @param excep The exception to be logged.
	 */
	public void logError(String message, Throwable excep);

}
