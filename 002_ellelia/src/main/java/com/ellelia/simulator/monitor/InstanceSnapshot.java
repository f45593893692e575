/*
 * Captures the state of one simulator instance: its ID, an agent-runner snapshot and a list of
 * profile snapshots keyed by profile ID. The ID is kept as the Integer that NameResolver.add
 * returns and is turned back into a string by NameResolver.getName on each read. merge folds
 * another instance's profiles into this one by matching IDs. writeOn and readFrom frame the
 * versioned fields with the class name so the reading side can rebuild the right subclass. Only
 * the ID and the profiles are written; the agent-runner snapshot is set separately.
 */
package com.ellelia.simulator.monitor;

import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.NameResolver;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class InstanceSnapshot implements ParasoftExternalizable {

  private static final int version = 1;

  ////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////

  protected Integer instanceID;
  protected AgentRunnerSnapshot arSnapshot;
  protected Vector<ProfileSnapshot> profileSnapshots = new Vector<ProfileSnapshot>();

  ////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////

  /**
   * Default constructor
   */
  public InstanceSnapshot() {
  }

  public InstanceSnapshot(String id) {
    this.setInstanceID(id);
  }

  public String getInstanceID() {
    return NameResolver.getName(this.instanceID);
  }
  
  public void setInstanceID(String id) {
    this.instanceID = NameResolver.add(id);
  }

  public synchronized void setAgentRunnerSnapshot(AgentRunnerSnapshot arSnapshot) {
    this.arSnapshot = arSnapshot;
  }

  public synchronized AgentRunnerSnapshot getAgentRunnerSnapshot() {
    return this.arSnapshot;
  }

  public synchronized void addProfileSnapshot(ProfileSnapshot profSnap) {
    this.profileSnapshots.add(profSnap);
  }

  public synchronized Vector<ProfileSnapshot> getProfileSnapshots() {
    return this.profileSnapshots;
  }

  /**
   * Linear search returning the first profile whose ID equals profileID. Profiles with a null ID
   * are skipped, and null is returned when none matches, including for a null argument.
   */
  public synchronized ProfileSnapshot getProfileSnapshot(String profileID) {
    Iterator<ProfileSnapshot> iter = this.profileSnapshots.iterator();
    ProfileSnapshot ps;
    String curProfileID;

    while (iter.hasNext()) {
      ps = iter.next();
      curProfileID = ps.getProfileID();
      if ((curProfileID != null) && (curProfileID.equals(profileID))) {
        return ps;
      }
    }
    return null;
  }

  /**
   * Works in two passes: profiles present on both sides are merged in place, then profiles only
   * the other has are copied in. Running the copy pass second keeps the copies from being merged
   * again with their own source, which would double their counts. Example: this holds A and B and
   * other holds B and C, so B is merged and C is copied, giving A, B, C. A copy that fails is
   * logged and skipped.
   */
  public void merge(InstanceSnapshot other) {
    Iterator<ProfileSnapshot> iter = this.profileSnapshots.iterator();
    ProfileSnapshot ps, otherPs;

    while (iter.hasNext()) {
      ps = iter.next();
      otherPs = other.getProfileSnapshot(ps.getProfileID());
      if (otherPs != null) {
        ps.merge(otherPs);
      }
    }

    iter = other.profileSnapshots.iterator();
    while (iter.hasNext()) {
      ps = iter.next();
      // Here we just want to see if it exists in this instance's copy of the profileSnapshots
      if (this.getProfileSnapshot(ps.getProfileID()) == null) {
        try {
          this.addProfileSnapshot((ProfileSnapshot)CopyUtil.copy(ps));
        } catch (CopyFailedException cfe) {
          Log.root().error(cfe.getMessage(), cfe);
        }
      }
    }
  }

  ////////////////////////////////////////////////
  // Externalization Stuff
  ////////////////////////////////////////////////

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);

    // Field order here (ID, count, then each profile via writeOn) must match readExternal.
    out.writeUTF(this.getInstanceID(), "instanceID");
    out.writeInt(this.profileSnapshots.size(), "profileSnapshotsSize");
    Enumeration<ProfileSnapshot> enumr = profileSnapshots.elements();
    while (enumr.hasMoreElements()) {
      ProfileSnapshot prd = enumr.nextElement();
      prd.writeOn(out);
    }

  }

  // Will be called by readFrom after the class type and package has already been read
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int v = in.readIntVersion();

    switch (v) {
      case 1:
        this.setInstanceID(in.readUTF("instanceID"));

        // Clears the list first so reading into a reused snapshot replaces its profiles instead of
        // appending to them.
        this.profileSnapshots.removeAllElements();
        int count = in.readInt("profileSnapshotsSize");
        for (int i = 0; i < count; i++) {
          ProfileSnapshot ps = ProfileSnapshot.readFrom(in);
          this.profileSnapshots.add(ps);
        }
        break;

      default:
        throw new UnsupportedVersion(v);
    }
  }

  // Because class names may be unknown at this point, we use this static method for instantiating
  public static InstanceSnapshot readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    InstanceSnapshot snapshot = null;
    in.startClass();

    //read the class name
    String className = in.readClassName();

    // We may not know all of the classes, so cannot do instanceof test
    try {
      // Needs a public no-argument constructor on the named class. Any failure, including a class
      // that is not an InstanceSnapshot, is rethrown as an IOException carrying only the message.
      snapshot = (InstanceSnapshot)Class.forName(className).newInstance();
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
