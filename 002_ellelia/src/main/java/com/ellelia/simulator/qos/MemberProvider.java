/*
 * Declares a source of members that can be reloaded from a load test output.
 */
package com.ellelia.simulator.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;

import java.util.Vector;

public interface MemberProvider {
	public Vector getMembers();
	
	public void reloadMembers(LoadTestOutput output);
}
