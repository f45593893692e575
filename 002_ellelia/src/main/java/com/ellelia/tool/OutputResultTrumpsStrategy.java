/*
 * Lets a provider decide whether its result outranks another provider's.
 */
package com.ellelia.tool;

public interface OutputResultTrumpsStrategy
{
	public boolean trumps( OutputProvider op );
}
