package com.ellelia.scripting;

/**
 * A call without input arguments: the called code gets nothing, or the scripting context alone.
 */
public class EmptyUserCodeArguments
	extends UserCodeArguments
{
	private static final Object[] NONE = new Object[0];

	public EmptyUserCodeArguments()
	{
	}


	protected Object[] getInputArgs()
	{
		return NONE;
	}
}
