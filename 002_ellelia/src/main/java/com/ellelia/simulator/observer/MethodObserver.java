package com.ellelia.simulator.observer;

/**
 * Marker interface for observers notified through an {@link ObserverMethod}.
 */
public interface MethodObserver {
}
