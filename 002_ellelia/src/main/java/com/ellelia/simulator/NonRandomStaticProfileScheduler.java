package com.ellelia.simulator;

import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The profile scheduler of the "direct" profile type: the schedule of each
 * profile gives its number of virtual users itself, rather than a weight
 * that shares out the scenario's total.
 */
public class NonRandomStaticProfileScheduler extends SimpleStaticProfileScheduler {

  private static final int VERSION = 1;

  public NonRandomStaticProfileScheduler() {
    super();
  }

  public NonRandomStaticProfileScheduler(AgentScheduler agentScheduler) {
    super(agentScheduler);
  }

  public NonRandomStaticProfileScheduler(ProfileScheduler template, InstanceInfo ii) {
    super(template, ii);
  }

  /**
   * Returns the value of the profile's own schedule at the given time; an
   * unknown profile gets 0.
   */
  public synchronized int getNumAgents(String profileID, float time) {
    Interpolator interpol = weightMap.get(profileID);
    if (interpol == null) {
      return 0;
    }
    float value = interpol.getValue(time);
    return value <= 0 ? 0 : (int) value;
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
  }
}
