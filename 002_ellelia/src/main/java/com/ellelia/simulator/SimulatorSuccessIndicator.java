package com.ellelia.simulator;

/**
 * Decides, after a load test, whether it succeeded (for example by applying
 * the scenario's quality-of-service metrics to the output).
 */
public interface SimulatorSuccessIndicator {

  /**
   * Returns TRUE or FALSE for success or failure, or null if it cannot be decided.
   */
  public Boolean determineSuccess();
}
