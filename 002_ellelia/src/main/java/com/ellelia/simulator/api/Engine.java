package com.ellelia.simulator.api;

/**
 * Interface implemented by the simulator engine.
 */
public interface Engine
{
	/**
	 * State codes returned by getState, spaced by ten in the order READY, STARTING, RUNNING,
	 * STOPPING, STOPPED.
	 */
	public static final int READY = 10;
	public static final int STARTING = 20;
	public static final int RUNNING = 30;
	public static final int STOPPING = 40;
	public static final int STOPPED = 50;
	
	/**
	 * Return the duration (in ms) the of the simulator's run time.
	 *
	 * @return Duration (in ms) the simulator has been running.
	 */
	public long getRunTimeMs();
	
	/**
	 * Get the component log.
	 * @return the component log.
	 */
	public ComponentLog getComponentLog();
	
	/**
	 * Stop the engine and wait for it to stop. This call can block for a long time.
	 */
	public void stopAndWait();

	/**
	 * Stop the local simulator instance.  This call can block for a long time.
	 */
	public void stopLocalInstanceAndWait();
	
	/**
	 * Return the state of the engine.
	 */
	public int getState();
}
