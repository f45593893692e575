/*
 * Lets an object hand out the ProfileRunnableMap of path and index entries for its profile.
 */
package com.ellelia.simulator.api;

public interface ProfileRunnableMapProvider
{
	public ProfileRunnableMap getProfileRunnableMap();
}
