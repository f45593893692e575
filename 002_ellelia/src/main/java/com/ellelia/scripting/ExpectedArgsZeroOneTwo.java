package com.ellelia.scripting;

/**
 * User methods that take no argument, the input alone, or the input and the scripting context.
 */
public class ExpectedArgsZeroOneTwo
	extends ExpectedArgs
{
	private static ExpectedArgs instance;

	static ExpectedArgs getInstance()
	{
		if (instance == null)
			instance = new ExpectedArgsZeroOneTwo();
		return instance;
	}


	private ExpectedArgsZeroOneTwo()
	{
		super(new int[] { 0, 1, 2 });
	}


	public String getDetails()
	{
		return ScriptingConstants.get("zero.one.or.two.arguments");
	}
}
