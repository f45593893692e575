package com.ellelia.simulator;

import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Agent schedule driven by one Interpolator: the agent count at a time offset is the
 * interpolator's value there.
 */
public class SimpleStaticAgentScheduler extends AgentScheduler {
    /**
     * Serialization version. Version 2 adds the HPS limit.
     */
    private static final int version = 2;

    // Interpolates the agent data sets
    protected Interpolator interpol;

    /**
     * Sets the combined max of all the schedulers' interpolators.
     * @param schedulers SimpleStaticAgentScheduler instances
     * @param maxY the combined maximum
     */
    public static boolean setCombinedMaximum(Enumeration schedulers, int maxY) {
        // Consumes the enumeration; any element that is not a SimpleStaticAgentScheduler throws
        // ClassCastException.
        Vector interpolators = new Vector();

        while (schedulers.hasMoreElements()) {
            SimpleStaticAgentScheduler scheduler = (SimpleStaticAgentScheduler) schedulers.nextElement();
            interpolators.add(scheduler.getInterpolator());
        }

        return Interpolator.setCombinedMaximum(interpolators, maxY);
    }

    /**
     * Sets the max x of all the schedulers' interpolators.
     * @param schedulers SimpleStaticAgentScheduler instances
     * @param maxX the maximum x value
     */
    public static boolean setMaxX(Enumeration schedulers, int maxX) {
        Vector interpolators = new Vector();

        while (schedulers.hasMoreElements()) {
            SimpleStaticAgentScheduler scheduler = (SimpleStaticAgentScheduler) schedulers.nextElement();
            interpolators.add(scheduler.getInterpolator());
        }

        return Interpolator.setMaxX(interpolators, maxX);
    }

    // Contains AgentRunnerHPS limit
    protected AgentSchedulerHpsLimit hpsLimit = new AgentSchedulerHpsLimit();

    /**
     * Default empty constructor used for serialized reconstruction.
     */
    public SimpleStaticAgentScheduler() {/* NOOP */
    }

    /**
     * Public constructor for normal usage called before the AgentScheduler is
     * serialized.
     */
    public SimpleStaticAgentScheduler(Interpolator interpol) {
        this.interpol = interpol;
    }

    /**
     * Returns the number of agents that should be running at this time.
     * 
     * @param timeOffset The time into the test.
     * @return The number of agents that should be running at the time
     */
    @Override
    public synchronized float getNumAgents(float timeOffset) {
        // Synchronized on this, the same lock as serialization, so a value is not read while
        // readExternal replaces the interpolator.
        return interpol.getValue(timeOffset);
    }

    /**
     * Returns the maximum number of agents this AgentScheduler will have
     * running at any given time.
     * 
     * @return the maximum number of agents this AgentScheduler will have
     *         running at any given time.
     */
    @Override
    public int getMaxAgents() {
        // The cast truncates toward zero, e.g. a maximum of 4.7 gives 4.
        return (int) interpol.getMaxY();
    }

    /**
     * Returns the minimum number of agents this AgentScheduler will have
     * running at any given time.
     * 
     * @return The minimum number of agents that this AgentScheduler will have
     *         running at any given time.
     */
    @Override
    public int getMinAgents() {
        return (int) interpol.getMinY();
    }

    /**
     * Returns the Interpolator used by this AgentScheduler
     * 
     * @return the Interpolator used by this AgentScheduler
     */
    public Interpolator getInterpolator() {
        return interpol;
    }

    public void setInterpolator(Interpolator interpol) {
        this.interpol = interpol;
    }

    public AgentSchedulerHpsLimit getAgentSchedulerHpsLimit() {
        return hpsLimit;
    }

    /**
     * Resets the internal state of the data for the schedule, allowing it to be
     * run again for another schedule.
     */
    @Override
    public void reset() {
        // Look at the keys in the keySet and reset the internal data.
        interpol.getKeySet().reset();
    }

    /* -- (Serialization) -------------------------------------------------*/

    @Override
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        // The order is version, HPS limit, then interpolator; readExternal must read in the same
        // order.
        out.writeIntVersion(version);
        hpsLimit.writeOn(out);
        interpol.writeOn(out);
    }

    @Override
    public synchronized void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        int version = in.readIntVersion();
        switch (version) {
            // The existing hpsLimit is kept unchanged.
            case 1:
                // Version 1 has no HPS limit.
                break;
            case 2:
                hpsLimit = AgentSchedulerHpsLimit.readFrom(in);
                break;
            default:
                throw new UnsupportedVersion(version);
        }

        // Read for every version, after the optional HPS limit.
        interpol = Interpolator.readFrom(in);
    }
}
