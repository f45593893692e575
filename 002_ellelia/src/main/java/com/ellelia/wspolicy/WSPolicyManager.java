package com.ellelia.wspolicy;

/**
 * Interface represents WS-Policy Manager.
 */
public interface WSPolicyManager {
	
	/**
	 * Creates new WS-Policy Bank.
	 * 
	 * @return WSPolicyBank new bank.
	 */
	public WSPolicyBank createWSPolicyBank();
	
}
