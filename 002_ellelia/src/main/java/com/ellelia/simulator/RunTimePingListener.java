package com.ellelia.simulator;

/**
 * Told, while a load test runs, how long it has been running.
 */
public interface RunTimePingListener {

  /**
   * Called periodically with the milliseconds the load test has run.
   */
  public void runTimePing(long runTimeMs);

  /**
   * Called when the load test stops.
   */
  public void runTimeStop();
}
