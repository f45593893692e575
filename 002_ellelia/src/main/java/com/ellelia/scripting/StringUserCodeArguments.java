package com.ellelia.scripting;

/**
 * A call with one text as its input argument.
 */
public class StringUserCodeArguments
	extends SingleObjectUserCodeArguments
{
	public StringUserCodeArguments(String input)
	{
		super(input);
	}
}
