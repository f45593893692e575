package com.ellelia.simulator.api;

/**
 * A checked exception. The two-argument form keeps the underlying cause.
 */
public class SimApiException extends Exception
{

	/**
	 * Construct a New Simulator API Exception
	 * @param msg The message for this exception.
	 */
	public SimApiException(String msg)
	{
		super(msg);
	}

	/**
	 * Construct a New Simulator API Exception
	 * @param msg The message for this exception.
	 * @param source The source exception that caused this exception.
	 */
	public SimApiException(String msg, Throwable source)
	{
		super(msg, source);
	}


}
