package com.ellelia.scripting;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;

/**
 * Something that user code can call: a user method, a script function or a Java method.
 */
public interface Invocable
{
	/**
	 * Calls it with the given arguments.
	 *
	 * @param args - the input arguments; the implementation appends the context when the
	 *        called code takes it
	 * @param context - the scripting context of the call
	 * @return what the call returned
	 */
	public Object invoke(UserCodeArguments args, ScriptingContext context) throws UserMethodException;
}
