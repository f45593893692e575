package com.ellelia.scripting;

import java.util.Iterator;

/**
 * Told when the methods that a piece of user code offers have changed.
 */
public interface UserMethodListener
{
	/**
	 * @param methods - the UserMethodIdentifiers that the code now offers
	 */
	public void methodsChanged(Iterator<UserMethodIdentifier> methods);
}
