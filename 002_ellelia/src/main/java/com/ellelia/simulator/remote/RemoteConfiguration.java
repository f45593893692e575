package com.ellelia.simulator.remote;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;

/**
 * Factory for remote Instance objects and the servant initializer. getServantInitializer may
 * return null, as the default does.
 */
public interface RemoteConfiguration {

    /**
     * remote instance implementation
     * @return remote Instance
     */
    Instance getRemoteInstance(InstanceInfo ii, SimulatorConfiguration config);

    /**
     * @return the servant initializer
     */
    ServantInitializer getServantInitializer();
}
