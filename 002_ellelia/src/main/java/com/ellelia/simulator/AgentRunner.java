package com.ellelia.simulator;

import com.ellelia.simulator.monitor.AgentRunnerSnapshot;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Vector;

/**
 * Runs the agents of an instance on worker threads.
 */
public abstract class AgentRunner implements ParasoftExternalizable, TwoPhaseStoppable {

  /**
   * Sets the instance whose agents this runner runs.
   */
  public abstract void setInstance(LocalInstance instance);

  /**
   * Starts the worker threads.
   */
  public abstract void start();

  /**
   * Queues an agent to be run by a worker thread.
   */
  public abstract void runAgent(Agent agent) throws InterruptedException;

  /**
   * Returns the semaphores of the worker threads that are ready to be released.
   */
  public abstract Vector getReadySemaphores();

  /**
   * Returns true while the runner has worker threads running.
   */
  public abstract boolean isActive();

  /**
   * Returns a snapshot of what the runner did since the last snapshot.
   */
  public abstract AgentRunnerSnapshot getSnapshot();

  /**
   * Returns the number of queued agents of the given group.
   */
  public abstract int getQueuedAgents(AgentGroup group);

  public static AgentRunner readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    AgentRunner runner = null;
    in.startClass();
    String className = in.readClassName();
    try {
      runner = (AgentRunner) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    runner.readExternal(in);
    in.endClass();
    return runner;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
