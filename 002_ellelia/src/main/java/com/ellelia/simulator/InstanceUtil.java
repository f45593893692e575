package com.ellelia.simulator;

import java.util.Enumeration;

/**
 * Helpers about the instances of a simulator configuration.
 */
public final class InstanceUtil {

  private InstanceUtil() {
  }

  /**
   * Returns true if the configuration runs a local instance among its active instances.
   */
  public static boolean isLocalInstanceActive(SimulatorConfiguration config) {
    if (config == null) {
      return false;
    }
    for (Enumeration<Instance> e = config.getActiveInstances().elements(); e.hasMoreElements();) {
      if (e.nextElement() instanceof LocalInstance) {
        return true;
      }
    }
    return false;
  }
}
