/*
 * Holds two counters for one agent runner, the number of agents run and the number enqueued, and
 * stores them as a version tag followed by the two named ints.
 */
package com.ellelia.simulator.monitor;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A class representing the state info for an Agent Runner at particular time.
 */
public class AgentRunnerSnapshot implements ParasoftExternalizable {

  /**
   * Version written by writeExternal and the only one readExternal accepts.
   */
  private static final int version = 1;

  ////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////

  protected int agentsRan = 0;
  protected int agentsEnqueued = 0;

  ////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////

  public AgentRunnerSnapshot() {
  }

  ////////////////////////////////////////////////
  // Setters / Getters
  ////////////////////////////////////////////////

  public void setAgentsRan(int n) {
    this.agentsRan = n;
  }

  public void setAgentsEnqueued(int n) {
    this.agentsEnqueued = n;
  }

  public int getAgentsRan() {
    return this.agentsRan;
  }

  public int getAgentsEnqueued() {
    return this.agentsEnqueued;
  }

  ////////////////////////////////////////////////
  // Externalization Stuff
  ////////////////////////////////////////////////

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    // Writes only the version and the two counts, with no class-name header; readExternal reads
    // them back in the same order.
    out.writeIntVersion(version);
    out.writeInt(this.agentsRan, "agentsRan");
    out.writeInt(this.agentsEnqueued, "agentsEnqueued");
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int v = in.readIntVersion();

    // Any version other than 1 throws UnsupportedVersion before either field is changed.
    switch (v) {
      case 1:
        this.agentsRan = in.readInt("agentsRan");
        this.agentsEnqueued = in.readInt("agentsEnqueued");
        break;
      default:
        throw new UnsupportedVersion(v);
    }
  }
}
