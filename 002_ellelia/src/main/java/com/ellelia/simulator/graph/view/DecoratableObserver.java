package com.ellelia.simulator.graph.view;

/**
 * <code>DecoratableObserver</code>
 * A decorator which observes a Decoratable.
 */

public interface DecoratableObserver {

    /**
     * Receives the view being decorated, and again whenever it is replaced.
     */
    void setDecoratable(InterpolatorView decoratable);
    /**
     * Called after the decorated view changes, so observers can refresh.
     */
    void decoratableChanged();

}
