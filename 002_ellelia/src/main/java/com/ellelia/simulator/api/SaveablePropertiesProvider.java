/*
 * Exposes a getter and setter pair for a tagged SimRunnableProperties table of string key-value
 * pairs.
 */
package com.ellelia.simulator.api;

public interface SaveablePropertiesProvider
{
	public SimRunnableProperties getSaveableProperties();
	public void setSaveableProperties(SimRunnableProperties props);
}
