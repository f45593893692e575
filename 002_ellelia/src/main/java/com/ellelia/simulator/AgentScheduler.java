package com.ellelia.simulator;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Tells how many agents (virtual users) should run at each moment of a load test.
 */
public abstract class AgentScheduler implements ParasoftExternalizable {

  /**
   * Returns the number of agents wanted at the given time offset (seconds
   * since the start of the scenario).
   */
  public abstract float getNumAgents(float timeOffset);

  public abstract int getMaxAgents();

  public abstract int getMinAgents();

  /**
   * Resets the schedule before a run.
   */
  public abstract void reset();

  public static AgentScheduler readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    AgentScheduler scheduler = null;
    in.startClass();
    String className = in.readClassName();
    try {
      scheduler = (AgentScheduler) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    scheduler.readExternal(in);
    in.endClass();
    return scheduler;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
