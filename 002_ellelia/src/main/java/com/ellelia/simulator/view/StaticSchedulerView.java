package com.ellelia.simulator.view;

/**
 * Common functionality for static schedulers.
 */
public interface StaticSchedulerView
{
    /**
     * Sets the maximum displayed value for the x axis.
     */
    void setXLimit(double limit);

}
