package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.util.BaseLocation;

import java.io.IOException;

/**
 * One interpreter of a scripting language: it evaluates scripts, keeps what they define, and
 * hands out the functions defined so far.
 */
public abstract class UserInterpreter
{
	protected UserInterpreter()
	{
	}


	/**
	 * Evaluates the script in a file.
	 */
	public abstract void eval(BaseLocation location) throws IOException, UserMethodException;


	/**
	 * Evaluates a script text.
	 */
	public abstract void eval(String text) throws UserMethodException;


	/**
	 * @return the function or method of that name defined so far, or null
	 */
	public abstract Invocable getInvocable(String name);
}
