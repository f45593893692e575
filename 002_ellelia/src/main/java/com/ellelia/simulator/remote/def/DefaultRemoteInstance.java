/*
 * An Instance whose lifecycle, configuration and query methods do no work. Setters and control
 * calls discard their arguments, and queries return null, -1 or newly built empty objects. Only
 * the constructor passes anything on, handing the info and configuration to the Instance base
 * class.
 */
package com.ellelia.simulator.remote.def;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceException;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.ProfileScheduler;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.DeploymentDescriptor;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DefaultRemoteInstance extends Instance {

    public DefaultRemoteInstance(InstanceInfo info, SimulatorConfiguration config) {
        super(info, config);
    }

    public void init() throws InstanceException {
    }

    public void uninit() throws InstanceException {
    }

    public void setScenario(InstanceScenario scenario) {
    }

    public void setProfileScheduler(ProfileScheduler ps) {
    }

    public void setRawOutputFilter(RawOutputFilter filter) {
    }

    public void setComponentArchive(ComponentArchive component) {
    }

    public void setComponentDescriptor(ComponentDescriptor cd) {
    }

    public void setRemotePrototype(SimRunnable remotePrototype) {
    }

    public DeploymentDescriptor compareDeploymentDescriptor(
            DeploymentDescriptor sourceDescriptor) {
        // No descriptor comparison is made, and the result is null whatever the source descriptor.
        return null;
    }

    public void start() {
    }

    public InstanceOutput getOutputCopyAndReset() {
        return null;
    }

    public int getRawOutputCount() {
        // Returns -1 instead of a count, so a caller that uses the result as a size has to check
        // for a negative value.
        return -1;
    }

    public Vector getRawOutput(int howMany) {
        return null;
    }

    public InstanceSnapshot getSnapshot() {
        return null;
    }

    public void setLogLevel(int level) {
    }

    public Enumeration getLogMessages() {
        return null;
    }

    public List<ComponentEvent> getInstanceEventsAndReset() {
        return null;
    }

    /**
     * Returns null without throwing, even though the signature allows InstanceException.
     */
    public String ping() throws InstanceException {
        return null;
    }

    public void stopGentle() {
    }

    public void stopForced() {
    }

    public void waitStop() {
    }

    public InstanceNetworkConfig getInstanceNetworkConfig() {
        // Unlike most of the other queries, this returns a non-null config, freshly built with the
        // no-argument constructor on each call.
        return new InstanceNetworkConfig();
    }

    public Map getTuningData() {
        // A new empty Hashtable on each call, so a caller may fill it without affecting later
        // calls.
        return new Hashtable();
    }

}
