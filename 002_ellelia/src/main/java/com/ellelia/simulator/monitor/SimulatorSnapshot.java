/*
 * Collects the instance snapshots taken at one moment and totals the agents across them.
 */
package com.ellelia.simulator.monitor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wrapper class for a Vector of instanceSnapshots
 */
public class SimulatorSnapshot {

  ////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////

  protected Vector instanceSnapshots = new Vector();

  ////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////

  public SimulatorSnapshot() {
  }

  ////////////////////////////////////////////////
  // Adders / Getters
  ////////////////////////////////////////////////

  public synchronized void addInstanceSnapshot(InstanceSnapshot is) {
    // Appends in arrival order; duplicates are kept.
    this.instanceSnapshots.add(is);
  }

  public Enumeration getInstanceSnapshots() {
    // Returns an Enumeration over the live Vector without locking, so instances added later may
    // appear during iteration.
    return this.instanceSnapshots.elements();
  }

  ////////////////////////////////////////////////
  // Support Methods
  ////////////////////////////////////////////////

  public synchronized int getTotalAgents() {
    // Sums getAgentCount over every profile of every instance. For example, one instance with
    // profiles of 3 and 4 agents and another with one of 5 give 12. With no instances the total is
    // 0.
    int total = 0;
    Enumeration instEnum = instanceSnapshots.elements();
    while (instEnum.hasMoreElements()) {
      InstanceSnapshot is = (InstanceSnapshot)instEnum.nextElement();
      Enumeration profEnum = is.getProfileSnapshots().elements();
      while (profEnum.hasMoreElements()) {
        ProfileSnapshot ps = (ProfileSnapshot)profEnum.nextElement();
        total += ps.getAgentCount();
      }
    }

    return total;
  }

  public synchronized int getAgentsPerInstance(String instanceID) {
    return 0;
  }

  public synchronized int getAgentsPerProfile(String profileID) {
    return 0;
  }

  public synchronized int getAgentsPerInstanceProfile(String instanceId, String profileId) {
    return 0;
  }
}
