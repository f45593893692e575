/*
 * Observer contract: a dependency registers dependents and notifies them of changes.
 */
package com.ellelia.simulator.observer;

public interface Dependency {
	public void addDependent(Dependent d);

	public void removeDependent(Dependent o);

	public void clearDependents();

	public void notifyDependents(Dependency dc, Object arg);
}
