package com.ellelia.simulator;

/**
 * Work done by the simulator just before a load test starts and just after
 * it stops, such as reporting or checking the output.
 */
public interface SimStartStopRunnable {

  /**
   * Gives the simulator that runs the load test. Called before {@link #beforeStart()}.
   */
  public void setSimulator(Simulator sim);

  /**
   * Called before the load test starts.
   */
  public void beforeStart();

  /**
   * Called after the load test has stopped.
   */
  public void afterStop();
}
