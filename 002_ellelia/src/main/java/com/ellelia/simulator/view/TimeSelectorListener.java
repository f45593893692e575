package com.ellelia.simulator.view;

/**
 * Receives the new duration when a time selector changes.
 */
public interface TimeSelectorListener {
    /**
     * Called with the whole duration in seconds after each accepted change.
     */
    void timeValueChanged(long timeSeconds);
}
