package com.ellelia.simulator.component;

/**
 * Where the load test component resources lie, relative to the installation root.
 */
public final class ComponentResourceLocations {

  /** The folder holding the components' dependency descriptors. */
  public static final String NL_DEPENDENCIES_BASE = "plugins/loadtest/dependencies"; //$NON-NLS-1$

  private ComponentResourceLocations() {
  }
}
