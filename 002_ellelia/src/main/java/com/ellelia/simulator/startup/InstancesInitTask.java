/*
 * Start-up task that initializes each simulator instance with a scenario, one at a time, and
 * reports each one to the progress view. init must supply the simulator and scenario before the
 * views are built or the task runs, because both use them. doRun first gives every instance state
 * -1, then walks the instances again, initializing each through the simulator and pausing for the
 * optional test delay.
 */
package com.ellelia.simulator.startup;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.startup.view.RemoteInitTaskProgressView;
import com.ellelia.simulator.startup.view.StartUpManagerProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Enumeration;

public class InstancesInitTask extends StartUpTask {

    private static final String STR_TASK_NAME = ResourceBundleManager
            .getString("initializing.lt.machines");

    protected Simulator sim;
    protected Scenario scenario;
    /**
     * Milliseconds to pause after each instance, where zero or less means no pause.
     */
    protected long testDelayMs = 0;

    public InstancesInitTask() {
    }

    public void init(Simulator sim, Scenario scenario) {
        this.sim = sim;
        this.scenario = scenario;
    }

    public String getName() {
        return STR_TASK_NAME;
    }

    public StartUpTaskProgressView getTaskProgressView(
            StartUpManagerProgressView parentView) {
        taskProgressView = new RemoteInitTaskProgressView(this, sim
                .getConfiguration().getInstanceCount());
        return taskProgressView;
    }

    public StartUpTaskView getTaskView() {
        taskView = new StartUpTaskView(this);
        return taskView;
    }

    public void doRun() throws StartUpException {
        // Every state is set before any instance is initialized, so no instance keeps a state from
        // an earlier run while the others are being initialized.
        for (Enumeration e = sim.getInstances(); e.hasMoreElements();) {
            Instance instance = (Instance) e.nextElement();
            instance.setState(-1);
        }
        for (Enumeration e2 = sim.getInstances(); e2.hasMoreElements();) {
            Instance instance = (Instance) e2.nextElement();
            // The view exists only if getTaskProgressView was called, and the cast matches the
            // type created there.
            if (taskProgressView != null) {
                ((RemoteInitTaskProgressView) taskProgressView)
                        .progress(instance.getInfo());
            }
            sim.initInstance(instance, scenario);
            testDelay();
        }
    }

    protected void testDelay() {
        if (testDelayMs > 0) {
            try {
                Thread.sleep(testDelayMs);
            } catch (InterruptedException ie) {
            }
        }
    }

    public void setTestDelay(long testDelayMs) {
        this.testDelayMs = testDelayMs;
    }

}
