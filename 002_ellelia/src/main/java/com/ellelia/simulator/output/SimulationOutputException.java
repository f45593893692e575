package com.ellelia.simulator.output;

import java.io.IOException;

/**
 * An exception signaling that some sort of error has occurred while creating
 * simulation output.
 */

public class SimulationOutputException extends IOException
{
	public SimulationOutputException(String s)
	{
		super(s);
	}

	public SimulationOutputException(String s, Throwable e)
	{
		// The cause is attached with initCause, so it shows in the stack trace; initCause may be
		// called only once per exception.
		super(s);
		initCause(e);
	}

}
