/*
 * Keeps dependents in a Vector in registration order, and on notify calls each one's
 * dependencyChanged with the given source and argument; a dependent added twice is notified twice.
 */
package com.ellelia.simulator.observer;

import java.util.Iterator;
import java.util.Vector;

public class DependencyImpl implements Dependency {
	protected Vector dependents = new Vector();

	public void addDependent(Dependent d) {
		dependents.add(d);
	}

	public void removeDependent(Dependent o) {
		dependents.remove(o);
	}

	public void clearDependents() {
		dependents.removeAllElements();
	}

	public void notifyDependents(Dependency dc, Object arg) {
		Iterator iter = dependents.iterator();
		while (iter.hasNext()) {
			Dependent dt = (Dependent) iter.next();
			dt.dependencyChanged(dc, arg);
		}
	}
}
