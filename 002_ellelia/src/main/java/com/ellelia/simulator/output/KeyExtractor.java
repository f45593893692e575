package com.ellelia.simulator.output;

import com.ellelia.simulator.graph.Key;

public interface KeyExtractor {

	/**
	  * Gets a Key
	  * @param profileID the profile ID
	  * @param snap the output snapshot used to extract the key
	  * @return a key for the MonitorGraph
	  */
	public Key getKey(String profileID, OutputSnapshot snap);
	/**
	 * Progress is reported as a current and max pair. This interface enforces no range between
	 * them.
	 */
	public void setProgress(int current, int max);
}
