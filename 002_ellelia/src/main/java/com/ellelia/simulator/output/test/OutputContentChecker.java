package com.ellelia.simulator.output.test;

import com.ellelia.simulator.output.ClusterOutput;

/**
 * This interface should be implemented by classes whose instances can verify 
 * the contents of the report output.
 */

public interface OutputContentChecker {
	
	/**
	 * This method checks the contents of the report output.
	 * 
	 * @param payloadOutput Recvd report output.
	 */
	
	public void checkOutputContent(ClusterOutput payloadOutput);
}
