/*
 * Each request builds a new DefaultRemoteInstance from the given info and configuration, and no
 * servant initializer is supplied.
 */
package com.ellelia.simulator.remote.def;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.remote.RemoteConfiguration;
import com.ellelia.simulator.remote.ServantInitializer;

public class DefaultRemoteConfiguration implements RemoteConfiguration {

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.simulator.remote.RemoteConfiguration#getRemoteInstance()
     */
    public Instance getRemoteInstance(InstanceInfo ii,
            SimulatorConfiguration config) {
        return new DefaultRemoteInstance(ii, config);
    }

    public ServantInitializer getServantInitializer() {
        // Callers get null here rather than an initializer.
        return null;
    }

}
