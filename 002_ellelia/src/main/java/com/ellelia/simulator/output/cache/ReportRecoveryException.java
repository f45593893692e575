package com.ellelia.simulator.output.cache;

/**
 * Thrown when an error occurs while recovering a report from disk cache.
 */
public class ReportRecoveryException extends Exception {

	public ReportRecoveryException(String message) {
		super(message);
	}
	
	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ReportRecoveryException(String message, Throwable t) {
		super(message, t);
	}
	
}
