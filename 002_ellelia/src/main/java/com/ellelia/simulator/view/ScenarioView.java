package com.ellelia.simulator.view;

import com.ellelia.simulator.RunTimePingListener;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.observer.Dependency;
import com.ellelia.simulator.observer.Dependent;

/**
 * This is the abstract class extended by other view implementations
 * used to choose various settings for a particular scenario.
 * It defines <code>getScenario()</code> method which returns the scenario
 * object manipulated by this view and the abstract method
 * <code>setActive</code> which marks whether the scenario
 * is currently being simulated and should have its configurable
 * parameters disabled.
 */
public abstract class ScenarioView 
    extends ApplyableViewContainer 
    implements CloseItemListener, RunTimePingListener, Dependent, Dependency {

    /**
     * Fixed at construction. There is no setter, so a view always edits the same scenario.
     */
    protected Scenario scenario;
    protected boolean isActive;

    public ScenarioView(Scenario scenario) {
        this.scenario = scenario;
    }

    public Scenario getScenario() {
        return scenario;
    }
    
    /**
     * Implementations disable the scenario's configurable parameters while active is true, and
     * enable them otherwise.
     */
    public abstract void setActive(boolean active);
}
