/*
 * Supplies the socket-based implementations of the remote configuration contract: a
 * SocketRemoteInstance proxy for a given instance description and configuration, and a
 * SocketServantInitializer for the servant side.
 */
package webtool.loadtest.sim.remote.socket;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.remote.RemoteConfiguration;
import com.ellelia.simulator.remote.ServantInitializer;

public class SocketRemoteConfiguration implements RemoteConfiguration {

    /**
     * Creates a new SocketRemoteInstance.
     */
    public Instance getRemoteInstance(InstanceInfo ii, 
        SimulatorConfiguration config) {
        // Each call creates a new proxy; no connection is made here, since the proxy opens its
        // client only when init runs.
        return new SocketRemoteInstance(ii, config);
    }

    /**
     * Gets a new SocketServantInitializer.
     */
    public ServantInitializer getServantInitializer() {
        return new SocketServantInitializer();
    }
}
