/*
 * Holds method observers and, on notify, passes each in turn to a caller-supplied ObserverMethod,
 * so one class can deliver any callback; every method synchronizes on the instance, so the lock is
 * held for the whole notification.
 */
package com.ellelia.simulator.observer;

import java.util.Enumeration;
import java.util.Vector;

public class MethodObservable {
	protected Vector observers = new Vector();

	public synchronized void addObserver(MethodObserver observer) {
		observers.add(observer);
	}

	public synchronized void removeObserver(MethodObserver observer) {
		observers.remove(observer);
	}

	public synchronized void removeAllObservers() {
		observers.removeAllElements();
	}

	public synchronized void notifyObservers(ObserverMethod method) {
		Enumeration enumr = observers.elements();
		while (enumr.hasMoreElements()) {
			MethodObserver observer = (MethodObserver) enumr.nextElement();
			method.run(observer);
		}
	}
}
