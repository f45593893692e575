package com.ellelia.scripting;

/**
 * Holds a user method.
 */
public interface UserMethodProvider
{
	/**
	 * @return the user method, or null when there is none
	 */
	public UserMethod getUserMethod();
}
