package com.ellelia.simulator.view;

import com.ellelia.simulator.Scenario;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This factory defines a chain of responsibility in which the typical
 * composition of view for the scenario has its responsible implementation,
 * i.e. view builder. The chain is filled with the builder which handles
 * creation of all statically linked UI components.
 */
public class ScenarioViewFactory {
	protected Vector cor = new Vector();
	private boolean staticBuilderAdded = false;

	public ScenarioView createView(Scenario scenario) {
		// The first call appends the static builder to the chain. The earliest
		// builder that accepts the scenario creates the view.
		if (!staticBuilderAdded) {
			cor.add(new StaticScenarioViewBuilder());
			staticBuilderAdded = true;
		}
		if (cor.size() > 0) {
			for (Enumeration enumeration = cor.elements(); enumeration
					.hasMoreElements();) {
				ScenarioViewBuilder builder = (ScenarioViewBuilder) enumeration
						.nextElement();
				if (builder.canCreateView(scenario)) {
					return builder.createView(scenario);
				}
			}
		}
		// Null when no builder accepts the scenario.
		return null;
	}
}
