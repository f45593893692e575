package com.ellelia.simulator;

/**
 * Makes the agent runners of instances: a runner whose pool of worker
 * threads grows with the load.
 */
public final class AgentRunnerFactory {

  /** Worker threads of a runner with a fixed pool. */
  private static int maxThreads = 100;

  private AgentRunnerFactory() {
  }

  public static int getMaxThreads() {
    return maxThreads;
  }

  public static void setMaxThreads(int count) {
    maxThreads = count;
  }

  public static AgentRunner createAgentRunner() {
    return new FlexThreadsAgentRunner();
  }
}
