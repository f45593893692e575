package com.ellelia.scripting;

/**
 * User methods that take no argument, or the scripting context alone.
 */
public class ExpectedArgsZeroOne
	extends ExpectedArgs
{
	private static ExpectedArgs instance;

	static ExpectedArgs getInstance()
	{
		if (instance == null)
			instance = new ExpectedArgsZeroOne();
		return instance;
	}


	private ExpectedArgsZeroOne()
	{
		super(new int[] { 0, 1 });
	}


	public String getDetails()
	{
		return ScriptingConstants.get("zero.or.one.arguments");
	}
}
