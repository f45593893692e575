package com.ellelia.simulator;

/**
 * A worker thread of an agent runner. Its semaphore tells which agent it runs.
 */
public class AgentRunnerThread extends Thread {

  protected final AgentRunnerSemaphore semaphore = new AgentRunnerSemaphore();

  public AgentRunnerThread() {
    setDaemon(true);
  }

  public AgentRunnerSemaphore getSemaphore() {
    return semaphore;
  }
}
