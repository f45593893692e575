/*
 * Contract to initialize a servant for a simulator at an instance offset, and to stop it.
 */
package com.ellelia.simulator.remote;

import com.ellelia.simulator.Simulator;

public interface ServantInitializer {

    /**
     * Initialize servant
     */
    void init(Simulator sim, int instanceOffset) throws Exception;

    void stop();

}
