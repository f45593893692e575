package com.ellelia.simulator;

import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentFactory;

/**
 * Makes new profiles (agent groups). Each new profile's agents run copies of
 * the configuration's component runnable.
 */
public final class AgentGroupFactory {

  private AgentGroupFactory() {
  }

  /**
   * Creates the default profile of a configuration.
   */
  public static AgentGroup createDefaultProfile(SimulatorConfiguration config) {
    return createNamedProfile(AgentGroup.NL_DEFAULT_PROFILE, config);
  }

  /**
   * Creates a profile with the given name. Without a configuration (or a
   * component) the profile has no prototype yet.
   */
  public static AgentGroup createNamedProfile(String name, SimulatorConfiguration config) {
    SimRunnable prototype = null;
    if (config != null) {
      ComponentFactory cf = config.getComponentFactory();
      SimRunnable component = cf == null ? null : cf.getComponent();
      if (component != null) {
        prototype = component.prototype();
      }
    }
    return new AgentGroup(name, new RealTimeAgentCreator(prototype), config);
  }
}
