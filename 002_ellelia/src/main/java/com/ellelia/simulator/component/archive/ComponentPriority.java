package com.ellelia.simulator.component.archive;

import java.io.Serializable;

/**
 * The priority of a component: when several components are deployed, the one
 * with the highest priority is the default.
 */
public class ComponentPriority implements Serializable {

  private static final long serialVersionUID = 1L;

  private final int value;

  public ComponentPriority(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Compares with another priority: negative if this one is lower, 0 if equal,
   * positive if higher. A null priority counts as lowest.
   */
  public int compare(ComponentPriority other) {
    if (other == null) {
      return 1;
    }
    return value < other.value ? -1 : (value == other.value ? 0 : 1);
  }
}
