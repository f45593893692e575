package com.ellelia.simulator.api;

/**
 * An instance of the class defines a context in which <tt>SimRunnable</tt> can be deployed.
 *
 * @see SimRunnable
 *
 * Consists mostly of constants attached to keys.
 */
public class DeploymentContext extends Context
{
	/**
	 * The key that identifies the base directory for deployable files used by the deployable object.
	 */
	public static final String DEPLOYMENT_BASE = "deployment.base";

	/**
	 * The key that identifies the home directory for the application dependencies. This key is used when the deployable
	 * object specifies the name of a file that is a dependency.
	 */
	public static final String DEPENDENCY_BASE = "dependency.base";

	/**
	 * The key that identifies the project that can be used to find external class path JARs.
	 */
	public static final String PROJECT = "project";
}
