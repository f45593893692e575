package com.ellelia.scripting;

/**
 * A call with one input argument.
 */
public class SingleObjectUserCodeArguments
	extends UserCodeArguments
{
	private Object input;

	public SingleObjectUserCodeArguments(Object input)
	{
		this.input = input;
	}


	protected Object[] getInputArgs()
	{
		return new Object[] { input };
	}
}
