/*
 * Records one profile's share of a simulation: its ID, agent count, a JobMeter and the snapshots
 * of its agents. merge adds another profile's figures into this one. The versioned serialization
 * writes the current layout, version 3, while still reading versions 1 and 2. writeOn and readFrom
 * frame the data with the class name so the reader can instantiate the right subclass by
 * reflection.
 */
package com.ellelia.simulator.monitor;

import com.ellelia.simulator.JobMeter;
import com.ellelia.simulator.output.NameResolver;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class ProfileSnapshot implements ParasoftExternalizable {

  private static final int version = 3;

  ////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////

  protected Integer profileID;
  protected int agentCount;
  protected JobMeter jobMeter = new JobMeter();
  protected Vector<AgentSnapshot> agentSnapshots = new Vector<AgentSnapshot>();
  /**
   * When false, writeExternal records an empty agent list instead of the agents; the flag itself
   * is not written.
   */
  protected boolean serializeAgentSnapshots = true;

  ////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////

  /**
   * Default Constructor
   */
  public ProfileSnapshot() {
  }

  public ProfileSnapshot(String idStr) {
    this.setProfileID(idStr);
  }

  ////////////////////////////////////////////////
  // Getters
  ////////////////////////////////////////////////

  protected void setProfileID(String idStr) {
    this.profileID = NameResolver.add(idStr);
  }

  public String getProfileID() {
    return NameResolver.getName(this.profileID);
  }

  public int getAgentCount() {
    return this.agentCount;
  }

  ////////////////////////////////////////////////
  // Setters
  ////////////////////////////////////////////////

  public void setAgentCount(int count) {
    this.agentCount = count;
  }

  public JobMeter getJobMeter() {
    return jobMeter;
  }

  public void setJobMeter(JobMeter jobMeter) {
    this.jobMeter = jobMeter;
  }

  public void clearAgentSnapshots() {
    this.agentSnapshots.clear();
  }

  public void addAgentSnapshot(AgentSnapshot snap) {
    this.agentSnapshots.add(snap);
  }

  public Vector<AgentSnapshot> getAgentSnapshots() {
    return this.agentSnapshots;
  }

  public void setSerializeAgentSnapshots(boolean state) {
    serializeAgentSnapshots = state;
  }

  ////////////////////////////////////////////////
  // Support Methods
  ////////////////////////////////////////////////

  public void merge(ProfileSnapshot other) {
    // Adds counts, merges job meters and appends the other profile's agent snapshot objects
    // themselves, not copies. Profile IDs are not compared, so the caller must pair matching
    // profiles. Example: 4 agents merged with 6 gives 10.
    this.agentCount += other.agentCount;
    jobMeter.merge(other.getJobMeter());

    Iterator<AgentSnapshot> iter = other.getAgentSnapshots().iterator();
    while (iter.hasNext()) {
      this.addAgentSnapshot(iter.next());
    }
  }

  ////////////////////////////////////////////////
  // Externalization Stuff
  ////////////////////////////////////////////////

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    // Layout of version 3 is version, job meter, agent list size and agents, profile ID, then
    // agent count; readExternal depends on this exact order.
    out.writeIntVersion(version);

    jobMeter.writeOn(out);

    // Writing a size of 0 when the flag is off keeps the stream readable, since readExternal
    // always reads a size after the job meter.
    if (serializeAgentSnapshots) {
      int size = this.agentSnapshots.size();
      out.writeInt(size, "agentSnapshotsSize");
      for (int i = 0; i < size; i++) {
        AgentSnapshot as = (AgentSnapshot)this.agentSnapshots.elementAt(i);
        as.writeOn(out);
      }
    } else {
      // they didn't want to serialize the agentSnapshots so just pretend we did
      out.writeInt(0, "agentSnapshotsSize");
    }

    out.writeUTF(this.getProfileID(), "profileID");
    out.writeInt(this.agentCount, "agentCount");
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int v = in.readIntVersion();

    switch (v) {
      // Cases fall through from newest to oldest. Version 3 reads a full job meter, while version
      // 2 instead reads a bare jobsStarted count. Both then read the agent list before the fields
      // version 1 already had, the profile ID and agent count.
      case 3:
        jobMeter = JobMeter.readFrom(in);
        // Fall through.

      case 2:
        // Only a version 2 stream stores the started-job total as a plain int; it is loaded into a
        // fresh JobMeter under an empty name.
        if (v == 2) {
          int jobsStarted = in.readInt("jobsStarted");
          jobMeter = new JobMeter();
          jobMeter.jobsStarted("", jobsStarted);
        }

        this.agentSnapshots.removeAllElements();
        int size = in.readInt("agentSnapshotsSize");
        for (int i = 0; i < size; i++) {
          AgentSnapshot as = AgentSnapshot.readFrom(in);
          this.agentSnapshots.add(as);
        }

        // Fall through. 

      case 1:
        // A version 1 stream starts and ends here, so the job meter and agent list keep whatever
        // values the instance already had.
        this.setProfileID(in.readUTF("profileID"));
        this.agentCount = in.readInt("agentCount");
        break;

      default:
        throw new UnsupportedVersion(v);
    }
  }

  // Because class names may be unknown at this point, we use this static method for instantiating
  public static ProfileSnapshot readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    ProfileSnapshot snapshot = null;
    in.startClass();

    //read the class name
    String className = in.readClassName();

    // We may not know all of the classes, so cannot do instanceof test
    try {
      snapshot = (ProfileSnapshot)Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    snapshot.readExternal(in);

    in.endClass();

    return snapshot;
  }

  //Be sure to call readFrom on the de-serializing side
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();

    writeExternal(out);

    out.endClass();
  }
}
