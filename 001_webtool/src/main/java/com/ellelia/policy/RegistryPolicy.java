package com.ellelia.policy;

import java.util.Vector;

/**
 * A policy read from a service registry, made of assertions.
 */
public interface RegistryPolicy extends RegistryAsset
{
	/**
	 * The assertions of the policy (<code>RegistryAsset</code>s).
	 */
	public Vector getAssertions();
}
