package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;

/**
 * No arity is prescribed: any number of arguments is valid.
 */
public class ExpectedArgsUnspecified
	extends ExpectedArgs
{
	private static ExpectedArgs instance;

	static ExpectedArgs getInstance()
	{
		if (instance == null)
			instance = new ExpectedArgsUnspecified();
		return instance;
	}


	private ExpectedArgsUnspecified()
	{
		super(new int[0]);
	}


	public void validate(String name, int numberArgs)
		throws UserMethodException
	{
		// every arity is accepted
	}


	public String getDetails()
	{
		return ScriptingConstants.get("unspecified.arguments");
	}
}
