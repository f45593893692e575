/*
 * Keeps the agent group it is built for and calls init; ProfilesView shows it in the prototype
 * selection dialog.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.AgentGroup;

public class PrototypeSelectionView extends ApplyableViewContainer {
	
	protected AgentGroup agentGroup;
	
	public PrototypeSelectionView( AgentGroup agentGroup ) {
		this.agentGroup = agentGroup;
		init();
	}
	
	protected void init() {
		
	}
	
	
}
