package com.ellelia.simulator.view;

/**
 * This is the interface which defines the implant IDs and action
 * names used by the Simulator view.
 */
public interface SimulatorViewImplantContract {
	/**
	 * Implant IDs are compared as strings and must stay distinct from each other.
	 */
	public final static String START_STOP_CONTROL_IMPLANT = "0"; //$NON-NLS-1$
	public final static String SCENARIOS_IMPLANT = "1"; //$NON-NLS-1$

	/**
	 * Action names used by the Simulator view to start and stop simulation.
	 */
	public final static String START_ACTION = "Start"; //$NON-NLS-1$
	public final static String STOP_ACTION = "Stop"; //$NON-NLS-1$
}
