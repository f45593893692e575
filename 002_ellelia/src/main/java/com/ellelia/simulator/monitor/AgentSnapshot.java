package com.ellelia.simulator.monitor;

import com.ellelia.simulator.api.SimRunnableSnapshot;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Snapshot of one agent: its id, profile id, state, and the snapshot of its runnable. Write it
 * with writeOn and read it with readFrom.
 */
public class AgentSnapshot implements ParasoftExternalizable {

  private static final int version = 1;

  ////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////

  protected String agentID;
  protected String profileID;
  protected String agentState;
  protected SimRunnableSnapshot runnableSnapshot;

  ////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////

  public AgentSnapshot() {
  }

  public void setAgentID(String agentID) {
    this.agentID = agentID;
  }

  public String getAgentID() {
    return this.agentID;
  }

  public void setProfileID(String pid) {
    this.profileID = pid;
  }

  public String getProfileID() {
    return this.profileID;
  }

  public void setAgentState(String state) {
    this.agentState = state;
  }

  public String getAgentState() {
    return this.agentState;
  }

  public void setRunnableSnapshot(SimRunnableSnapshot snap) {
    this.runnableSnapshot = snap;
  }

  public SimRunnableSnapshot getSimRunnableSnapshot() {
    return this.runnableSnapshot;
  }

  ////////////////////////////////////////////////
  // Externalization Stuff
  ////////////////////////////////////////////////

  // Will be called by readFrom after the class type and package has already been read
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Only version 1 is accepted. The fields are read in the order writeExternal writes them.
    int v = in.readIntVersion();

    switch (v) {
      case 1:
        this.agentID = in.readUTF("agentID");
        this.profileID = in.readUTF("profileID");
        this.agentState = in.readUTF("agentState");
        this.runnableSnapshot = SimRunnableSnapshot.readFrom(in);
        break;

      default:
        throw new UnsupportedVersion(v);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);

    out.writeUTF(this.agentID, "agentID");
    out.writeUTF(this.profileID, "profileID");
    out.writeUTF(this.agentState, "agentState");
    // runnableSnapshot must be set before writing, because it is dereferenced without a check.
    this.runnableSnapshot.writeOn(out);
  }

  // Because class names may be unknown at this point, we use this static method for instantiating
  public static AgentSnapshot readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    AgentSnapshot snapshot = null;
    in.startClass();

    //read the class name
    String className = in.readClassName();

    // We may not know all of the classes, so cannot do instanceof test
    try {
      // The class name from the stream picks the concrete type, so subclasses survive a round
      // trip. That class needs a public no-arg constructor and must be an AgentSnapshot. Any
      // failure becomes an IOException that carries only the original message.
      snapshot = (AgentSnapshot)Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    snapshot.readExternal(in);

    in.endClass();

    return snapshot;
  }

  //Be sure to call readFrom on the de-serializing side
  public void writeOn(SerializationOutput out) throws IOException {
    // Stream layout: class frame, class name, versioned fields, end of frame. readFrom consumes it
    // in the same order.
    out.startClass(this);
    out.writeClassName();

    writeExternal(out);

    out.endClass();
  }
}
