package com.ellelia.scripting;

import com.ellelia.api.ScriptingContext;

/**
 * The arguments of a call into user code: the input arguments that a subclass gives, followed
 * by the scripting context once it is set (when the called method takes one more argument than
 * the inputs).
 */
public abstract class UserCodeArguments
{
	private ScriptingContext scriptingContext = null;

	/**
	 * @return the input arguments, without the scripting context
	 */
	protected abstract Object[] getInputArgs();


	/**
	 * Makes the scripting context the last argument; null takes it away again.
	 */
	public void setScriptingContext(ScriptingContext context)
	{
		scriptingContext = context;
	}


	public ScriptingContext getScriptingContext()
	{
		return scriptingContext;
	}


	/**
	 * @return the input arguments, followed by the scripting context when one is set
	 */
	public Object[] getArgs()
	{
		Object[] input = getInputArgs();
		if (input == null)
			input = new Object[0];
		if (scriptingContext == null)
			return input;
		Object[] args = new Object[input.length + 1];
		System.arraycopy(input, 0, args, 0, input.length);
		args[input.length] = scriptingContext;
		return args;
	}
}
