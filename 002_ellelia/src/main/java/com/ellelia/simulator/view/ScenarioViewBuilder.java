package com.ellelia.simulator.view;

import com.ellelia.simulator.Scenario;

/**
 * This is the interface declaring the methods which the scenario view builders
 * should implement in order to be able to link necessary UI component to the
 * scenario.
 */
interface ScenarioViewBuilder {
	/**
	 * createView should only be called for a scenario for which this returns true.
	 */
	boolean canCreateView(Scenario scenario);

	ScenarioView createView(Scenario scenario);
}
