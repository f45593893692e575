package com.ellelia.simulator.api;

/**
 * An instance of the class defines whether verification is being done during simulation.
 *
 * @see SimRunnable#run(PrivateContext)
 */
public class ExecutionMode
{
	/**
	 * LOWER and UPPER bound the accepted values and must stay in step with VERIFICATION_ENABLED
	 * and VERIFICATION_DISABLED.
	 */
	private static final int LOWER = 0;

	/**
	 * Verification mode value
	 */
	public static final int VERIFICATION_ENABLED = 0;

	/**
	 * Non-verification mode value
	 */
	public static final int VERIFICATION_DISABLED = 1;
	
	private static final int UPPER = 1;

	/**
	 * The mode value
	 */
	private int mode = VERIFICATION_ENABLED;

	/**
	 * Default constructor;
	 */
	public ExecutionMode()
	{
		super();
	}

	/**
	 * Construct a ExecutionMode.
	 * @param value the mode value as VERIFICATION_ENABLED or VERIFICATION_DISABLED.
	 */
	public ExecutionMode(int value)
	{
		super();
		setValue(value);
	}

	/**
	 * Set the mode value.
	 * @param value the mode value as VERIFICATION_ENABLED or VERIFICATION_DISABLED.
	 */
	private void setValue(int value)
	{
		// Any value outside 0..1 throws. A constructed mode therefore always holds one of the two
		// constants.
		if (value > UPPER || value < LOWER)
		{
			final String NL_ERR = "Invalid mode value: ";
			throw new IllegalArgumentException(NL_ERR + value);
		}
		mode = value;
	}

	/**
	 * Get the mode value.
	 * @return the mode value
	 */
	public int getValue()
	{
		return mode;
	}

}
