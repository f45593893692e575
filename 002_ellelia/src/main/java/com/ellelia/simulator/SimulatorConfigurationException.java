package com.ellelia.simulator;

/**
 * Thrown when a simulator configuration (scenario, profiles, schedulers) is
 * not valid or cannot be changed as asked.
 */
public class SimulatorConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public SimulatorConfigurationException(String message) {
    super(message);
  }

  public SimulatorConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

  public SimulatorConfigurationException(Throwable cause) {
    super(cause);
  }
}
