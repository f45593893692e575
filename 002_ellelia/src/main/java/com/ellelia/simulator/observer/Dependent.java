/*
 * Callback receiving the changed dependency and an argument describing the change.
 */
package com.ellelia.simulator.observer;

public interface Dependent {
	public void dependencyChanged(Dependency dependency, Object arg);
}
