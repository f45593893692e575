package com.ellelia.simulator;

/**
 * The signal between an agent runner's worker thread and the scheduler: it
 * holds the agent the thread is running and whether the thread is ready for
 * the scheduler to release it. The scheduler notifies on this object.
 */
public class AgentRunnerSemaphore {

  private volatile Agent currentAgent;
  private volatile boolean ready = false;

  public AgentRunnerSemaphore() {
  }

  public Agent getCurrentAgent() {
    return currentAgent;
  }

  public void setCurrentAgent(Agent agent) {
    this.currentAgent = agent;
  }

  public boolean getReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }
}
