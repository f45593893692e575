package com.ellelia.monitor.deployable.api;

import com.ellelia.monitor.MonitorException;

/**
 * Deployable monitor error.
 */
public class DeployableMonitorException extends MonitorException {
	/**
	 * Creates a new DeployableMonitorException.
	 */
	public DeployableMonitorException() {
	}

    /**
     * Creates a new DeployableMonitorException object.
     *
     * @param message Exception message.
     */
    public DeployableMonitorException(String message) {
        // These constructors add no state of their own and only forward to MonitorException.
        // Message and cause therefore behave exactly as they do in that class.
        super(message);
    }

    /**
     * Creates a new DeployableMonitorException object.
     *
     * @param cause Exception cause.
     */
    public DeployableMonitorException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new DeployableMonitorException object.
     *
     * @param message Exception message.
     * @param cause Exception cause.
     */
    public DeployableMonitorException(String message, Throwable cause) {
        super(message, cause);
    }
}
