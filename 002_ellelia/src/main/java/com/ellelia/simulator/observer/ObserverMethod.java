/*
 * One callback invocation, applied by MethodObservable to every registered observer.
 */
package com.ellelia.simulator.observer;

public interface ObserverMethod {
	public void run(MethodObserver observer);
}
