package com.ellelia.simulator.api;

/**
 * An instance of the class defines a context from which <tt>SimRunnable</tt> inside it can be accessed.
 *
 * @see SimRunnable
 */
public class PrivateContext extends Context
{
	/**
	 * The <tt>Simulator</tt> key that registered with its <tt>Simulator</tt> object.
	 */
	public static final String ENGINE = "engine";
	
	/**
	 * The agent key that registered with the id for current agent.
	 */
	public static final String AGENT_ID = "agent.id";
	
	/**
	 * The agent group key that registered with the agent groups for current agent.
	 */
	public static final String AGENT_GROUP = "agent.group";
	
	/**
	 * The agent group id key that registered with the execution id of the current agent group id.
	 */
	public static final String AGENT_GROUP_ID = "agent.group.id";
	
	/**
	 * The execution mode key that maps to a <code>ExecutionMode</code> object.
	 */
	public static final String EXECUTION_MODE = "execution.mode";
	
	/**
	 * The <code>INetAddressProvider</code> key that maps to an <code>INetAddressProvider</code> object.
	 */
	public static final String INET_ADDRESS_PROVIDER = "inet.address.provider";

	/**
	 * A key object that maps to a <code>ComponentEventManager</code> object.
	 */
	public static final String EVENT_MANAGER = "event.manager";

	/**
	 * A key object that maps to a <code>RunnableOutput</code> object.
	 */
	public static final String RUNNABLE_OUTPUT = "runnable.output";
	
	/**
	 *  A key object that maps to a <code>VectorInteger</code> object that identifies the old agent group id.
	 */
	public static final String OLD_AGENT_GROUP_ID = "old.agent.group.id";
}
