package com.ellelia.policy;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Reports the results of the tests created from a policy to the system that asked for them
 * (for instance a registry that records whether an asset complies), over RMI.
 */
public interface TestResultReporter extends Remote
{
	/**
	 * Reports the result of one run.
	 * @param success true when the test passed
	 * @param details more information about the run, or null
	 */
	public void reportResult(boolean success, String details) throws RemoteException;

	/**
	 * The name of what the result is reported for (shown in messages).
	 */
	public String getTargetName();
}
