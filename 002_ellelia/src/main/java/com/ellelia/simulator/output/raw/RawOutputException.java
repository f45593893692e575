package com.ellelia.simulator.output.raw;

/**
 * Represents a problem occurring during raw data management.
 *
 */
public class RawOutputException extends java.lang.Exception
{
	/**
	 * RawOutputException constructor.
	 *
	 * @param str a String.
	 */
  	public RawOutputException(String str)
  	{
    		// Only a message is kept; no cause is chained.
    		super(str);
  	}
}
